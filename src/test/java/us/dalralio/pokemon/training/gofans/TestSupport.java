/*
 * Static helpers shared by the Robolectric tests: they reach the application and its preferences
 * file named after the package, count ad log lines, read the latest alert dialog and the next
 * started activity, and press buttons or send touches. Helpers that press something then run the
 * paused main looper through idleFor(), so work posted by the press is done before a test checks
 * it.
 */
package us.dalralio.pokemon.training.gofans;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** What the tests look at: ads shown, dialogs, started activities and the stored preferences. */
final class TestSupport {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // The tests read and write the private preferences file named after the app's package.
        return app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE);
    }

    /** Ads shown so far, as the ad stand-ins log them. */
    static int ads() {
        return ShadowLog.getLogsForTag("StartAppAd").size() + ShadowLog.getLogsForTag("Interstitial").size();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling for zero seconds runs what is due now, such as tasks posted by the click, without
        // moving the clock.
        idleFor(0);
    }

    static Intent started() {
        // Each call takes the next started intent off the queue and gives null when none is left,
        // so a second call sees a later start.
        return shadowOf(app()).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(View view) {
        view.performClick();
        idleFor(0);
    }

    static void touch(View view, int action, float y) {
        // x and both times are 0, so events differ only in action and y.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, y, 0));
    }

    static void idleFor(int seconds) {
        // Advances the main looper clock by whole seconds and runs every task that falls due,
        // which is how tests let delayed work happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
