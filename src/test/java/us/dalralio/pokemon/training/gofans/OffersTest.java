/*
 * Runs MenuActivity against a local offers server to check how the offer text and banner it
 * downloads decide what the "empty" button does: with no offer, or one whose app is installed, it
 * shows an ad and 50 balls arrive 15 seconds later; with an offer not installed it stores the
 * package and opens an install dialog showing the banner. Downloads queue in a paused executor
 * that menu() drains, and the server is reached through the JVM http proxy properties. The last
 * test delivers PACKAGE_ADDED to the manifest's receiver and checks that only the stored package
 * earns 50 balls.
 */
package us.dalralio.pokemon.training.gofans;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static us.dalralio.pokemon.training.gofans.TestSupport.*;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import offers.OffersServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    private static final String OFFERED = "com.example.offer";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private final PausedExecutorService downloads = new PausedExecutorService();

    @Before
    public void startOffersServer() throws Exception {
        // Port 0 lets the system pick a free port, read back below for the proxy setting; the
        // server serves the temporary folder on 127.0.0.1.
        server = OffersServer.start(folder.getRoot().toPath(), 0);
        // With the JVM http proxy pointed at the server, plain HTTP requests for any host reach
        // it, so the app's offer requests are answered from the folder.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // AsyncTasks queue here instead of running, so menu() decides when the downloads happen.
        ShadowPausedAsyncTask.overrideExecutor(downloads);
    }

    @After
    public void stopOffersServer() {
        // Clearing the proxy properties keeps them from reaching later tests in the same JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** Serves an offer for OFFERED, with a 7 by 3 banner. */
    private void serveOffer() throws Exception {
        File files = folder.newFolder("files");
        // The page holds "pkg=" followed by the package name and more text; the banner is a blank
        // 7 by 3 PNG whose width the install dialog test checks.
        Files.write(new File(files, "pokemons.html").toPath(), ("pkg=" + OFFERED + " more").getBytes(StandardCharsets.UTF_8));
        ImageIO.write(new BufferedImage(7, 3, BufferedImage.TYPE_INT_RGB), "png", new File(files, "pokemons.png"));
    }

    /** Opens the menu and lets its offer downloads finish. */
    private ActivityController<MenuActivity> menu() {
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        // Running the queue and then idling the main looper lets the steps after each download
        // run; the loop repeats in case those steps queue another download, and stops when none is
        // left.
        while (downloads.hasQueuedTasks()) {
            downloads.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller;
    }

    /** "empty" shows an ad, and 50 balls come 15 seconds later; the menu shows them on resume. */
    private void assertAdThenFiftyBalls(ActivityController<MenuActivity> controller) {
        int before = ads();
        click(controller.get().findViewById(R.id.empty));
        assertEquals(before + 1, ads());
        assertEquals("Install one app to get 50 pokeballs", ShadowToast.getTextOfLatestToast());
        // After 14 seconds the count is still the default 15; one more second brings it to 15 + 50
        // = 65.
        idleFor(14);
        assertEquals(15, prefs().getInt("balls", 15));
        idleFor(1);
        assertEquals(65, prefs().getInt("balls", 15));
        // The menu shows the new count only after a pause and resume.
        controller.pause().resume();
        assertEquals("Pokeballs: 65", text(controller.get(), R.id.pokeballs));
    }

    @Test
    public void withoutAnOfferAnAdEarnsFiftyBalls() {
        ActivityController<MenuActivity> controller = menu();
        // With no files served the server answers 404, so no "package" is stored.
        assertFalse(prefs().contains("package"));
        assertAdThenFiftyBalls(controller);
    }

    @Test
    public void anInstalledOfferEarnsFiftyBallsAfterAnAd() throws Exception {
        serveOffer();
        PackageInfo installed = new PackageInfo();
        installed.packageName = OFFERED;
        // Marks the offered package as installed, so the offer is passed over and the ad path is
        // taken as if none were served.
        shadowOf(app().getPackageManager()).installPackage(installed);
        ActivityController<MenuActivity> controller = menu();
        assertFalse(prefs().contains("package"));
        assertAdThenFiftyBalls(controller);
    }

    @Test
    public void anOfferNotInstalledOpensTheInstallDialog() throws Exception {
        serveOffer();
        MenuActivity menu = menu().get();
        // An offered app that is not installed is stored under "package" once the downloads
        // finish.
        assertEquals(OFFERED, prefs().getString("package", null));

        click(menu.findViewById(R.id.empty));
        assertEquals("Install this app to get 50 pokeballs", ShadowToast.getTextOfLatestToast());
        Dialog install = ShadowDialog.getLatestDialog();
        ImageView banner = (ImageView) install.findViewById(R.id.imageView2);
        assertEquals(7, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
        // On the banner a DOWN touch alone opens the store page and dismisses the dialog.
        touch(banner, MotionEvent.ACTION_DOWN, 0);
        assertEquals("market://details?id=" + OFFERED, started().getDataString());
        assertFalse(install.isShowing());

        click(menu.findViewById(R.id.empty));
        install = ShadowDialog.getLatestDialog();
        View check = install.findViewById(R.id.imageView1);
        // On the check image DOWN does nothing; the store opens and the dialog closes only on UP.
        touch(check, MotionEvent.ACTION_DOWN, 0);
        assertNull(started());
        assertTrue(install.isShowing());
        touch(check, MotionEvent.ACTION_UP, 0);
        assertEquals("market://details?id=" + OFFERED, started().getDataString());
        assertFalse(install.isShowing());
        // Opening the store earns nothing; the 50 balls come only from the install broadcast.
        assertEquals(15, prefs().getInt("balls", 15));
    }

    /** Delivers PACKAGE_ADDED as the system does, to the receivers resolved from the manifest. */
    private void packageAdded(String name) throws Exception {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + name));
        // Asks the package manager which manifest receivers accept this broadcast; exactly one
        // must, and it is created by reflection and called directly instead of through a system
        // broadcast.
        List<ResolveInfo> receivers = app().getPackageManager().queryBroadcastReceivers(added, 0);
        assertEquals(1, receivers.size());
        for (ResolveInfo receiver : receivers) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app(), added);
        }
    }

    @Test
    public void installingTheOfferedAppEarnsFiftyBalls() throws Exception {
        prefs().edit().putString("package", OFFERED).commit();
        // A package other than the stored one changes nothing and shows no toast.
        packageAdded("com.example.other");
        assertEquals(15, prefs().getInt("balls", 15));
        assertNull(ShadowToast.getTextOfLatestToast());
        packageAdded(OFFERED);
        assertEquals(65, prefs().getInt("balls", 15));
        assertEquals("You have earned 50 pokeballs!", ShadowToast.getTextOfLatestToast());
    }
}
