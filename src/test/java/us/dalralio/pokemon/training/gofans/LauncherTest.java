/*
 * Checks the launcher screen found from the manifest's launch intent: starting it turns wifi on
 * and shows an ad, and its buttons open the menu, a share chooser, an about dialog, and the store
 * or else an ad, while back finishes it. Results are read from the wifi service, the ad log count,
 * the latest dialog and the next started intent.
 */
package us.dalralio.pokemon.training.gofans;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static us.dalralio.pokemon.training.gofans.TestSupport.*;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** Starts the app as Android does, through the launch intent that the manifest declares. */
    private Activity launch() throws Exception {
        // Resolving the launch intent through the package manager makes the test follow whatever
        // activity the manifest marks as launcher, not a fixed class.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void startsWithWifiOnAndOpensTheMenu() throws Exception {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Wifi is turned off first so the check after launch shows that the launcher enabled it.
        wifi.setWifiEnabled(false);
        Activity launcher = launch();
        assertTrue(wifi.isWifiEnabled());
        assertTrue(ads() > 0);
        click(launcher.findViewById(R.id.start));
        assertEquals(MenuActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void shareOffersTheStoreLinkAndName() throws Exception {
        click(launch().findViewById(R.id.share));
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent itself travels inside the chooser as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=us.dalralio.pokemon.training.gofans",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(app().getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aboutDialogShowsAnAdOnOk() throws Exception {
        click(launch().findViewById(R.id.about));
        assertEquals("About", title(dialog()));
        int before = ads();
        ok(dialog());
        assertEquals(before + 1, ads());
    }

    @Test
    public void catchOpensTheStoreOrElseAnAd() throws Exception {
        Activity launcher = launch();
        // With checkActivities on, Robolectric makes startActivity fail for an intent that no
        // activity resolves; nothing handles market links yet, so the screen starts nothing and
        // shows an ad instead.
        shadowOf(app()).checkActivities(true);
        int before = ads();
        click(launcher.findViewById(R.id.catchpokemon));
        assertNull(started());
        assertEquals(before + 1, ads());

        // Registers an activity answering VIEW on the market scheme in the default category, the
        // match an implicit startActivity needs.
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(store, filter);
        click(launcher.findViewById(R.id.catchpokemon));
        assertEquals("market://details?id=us.fakegps.pokemongo", started().getDataString());
        // The ad count is still before + 1, so opening the store shows no second ad.
        assertEquals(before + 1, ads());
    }

    @Test
    public void backClosesTheScreen() throws Exception {
        Activity launcher = launch();
        launcher.onBackPressed();
        assertTrue(launcher.isFinishing());
    }
}
