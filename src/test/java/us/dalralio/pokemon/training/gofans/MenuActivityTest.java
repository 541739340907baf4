/*
 * Checks MenuActivity: its ball count and its refresh on resume, which level buttons start
 * CatchingActivity, the dialogs for a locked level, for no balls and for no network, and the
 * rating prompt. The "level2" to "level4" and "R" preferences set or read here drive these cases,
 * and every menu is built with its offer downloads held in a paused executor. Results come through
 * TestSupport: the next started intent, the latest alert dialog, the ad log count and toasts.
 */
package us.dalralio.pokemon.training.gofans;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static us.dalralio.pokemon.training.gofans.TestSupport.*;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Before
    public void holdOfferDownloads() {
        // The offer downloads stay queued: these tests run without the offers server.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
    }

    private ActivityController<MenuActivity> menu() {
        return Robolectric.buildActivity(MenuActivity.class).setup();
    }

    @Test
    public void showsTheCountAndRefreshesItOnResume() {
        ActivityController<MenuActivity> controller = menu();
        // 15 is the count shown when no "balls" value is stored.
        assertEquals("Pokeballs: 15", text(controller.get(), R.id.pokeballs));
        prefs().edit().putInt("balls", 7).commit();
        // Pausing and resuming the same activity is enough for it to read the stored count again.
        controller.pause().resume();
        assertEquals("Pokeballs: 7", text(controller.get(), R.id.pokeballs));
    }

    @Test
    public void levelsOpenOnlyOnceUnlocked() {
        MenuActivity menu = menu().get();
        click(menu.findViewById(R.id.l1));
        Intent level = started();
        assertEquals(CatchingActivity.class.getName(), level.getComponent().getClassName());
        assertEquals(1, level.getIntExtra("level", 0));

        // imageView2 is the level 2 button; without "level2" it starts nothing and shows NO
        // ACCESS.
        click(menu.findViewById(R.id.imageView2));
        assertNull(started());
        assertEquals("NO ACCESS", title(dialog()));
        assertEquals("You must finish level 1!", shadowOf(dialog()).getMessage().toString());
        int before = ads();
        ok(dialog());
        assertEquals(before + 1, ads());

        // Once "level2" is set, the same button starts level 2.
        prefs().edit().putBoolean("level2", true).commit();
        click(menu.findViewById(R.id.imageView2));
        assertEquals(2, started().getIntExtra("level", 0));
    }

    @Test
    public void everyLevelWithoutBallsOffersToEarnThem() {
        prefs().edit().putInt("balls", 0).putBoolean("level2", true).putBoolean("level3", true)
                .putBoolean("level4", true).commit();
        MenuActivity menu = menu().get();
        // The buttons for levels 1 to 4 in order, all unlocked above, so having no balls is the
        // only reason none of them starts.
        for (int id : new int[] {R.id.l1, R.id.imageView2, R.id.l3, R.id.imageView4}) {
            click(menu.findViewById(id));
            assertNull(started());
            assertEquals("0 POKEBALLS", title(dialog()));
            int before = ads();
            ok(dialog());
            assertEquals(before + 1, ads());
            assertEquals("Install one app to get 50 pokeballs", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void withoutNetworkTheDialogClosesTheMenu() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network at all makes the menu show NO INTERNET as it starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MenuActivity menu = menu().get();
        assertEquals("NO INTERNET", title(dialog()));
        ok(dialog());
        assertTrue(menu.isFinishing());
    }

    /** Opens the menu until the random rating prompt shows, and returns it. */
    private AlertDialog ratingPrompt() {
        // Each pass builds a new menu, which may or may not prompt; if 60 passes bring no dialog,
        // the title check below fails.
        for (int i = 0; i < 60 && dialog() == null; i++) {
            menu();
        }
        assertEquals("RATING", title(dialog()));
        return dialog();
    }

    @Test
    public void ratingPromptNeverOnFirstLaunchNorAfterOk() {
        for (int i = 0; i < 12; i++) {
            // Clearing everything before each build makes every one a first launch, so all 12 must
            // stay without a dialog.
            prefs().edit().clear().commit();
            menu();
        }
        assertNull(dialog());
        // With "R" set, later launches must not prompt either.
        prefs().edit().putBoolean("R", true).commit();
        for (int i = 0; i < 12; i++) {
            menu();
        }
        assertNull(dialog());
    }

    @Test
    public void ratingPromptOpensTheStoreOrShowsAnAd() {
        // Setting "first" to false means the menu is not on its first launch and may prompt.
        prefs().edit().putBoolean("first", false).commit();
        ok(ratingPrompt());
        assertEquals("market://details?id=us.dalralio.pokemon.training.gofans", started().getDataString());
        assertTrue(prefs().getBoolean("R", false));

        prefs().edit().putBoolean("R", false).commit();
        // Forgets the dialogs shown so far, so ratingPrompt() loops until a fresh prompt appears.
        ShadowAlertDialog.reset();
        AlertDialog prompt = ratingPrompt();
        int before = ads();
        // The negative button shows an ad and leaves "R" unset, so the prompt can come again.
        click(prompt.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(before + 1, ads());
        assertFalse(prefs().getBoolean("R", false));
    }
}
