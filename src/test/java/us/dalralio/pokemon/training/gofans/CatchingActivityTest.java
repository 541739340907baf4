/*
 * Drives CatchingActivity under Robolectric through whole levels: level() stores a ball count and
 * starts the activity with a "level" extra, visibleRow() finds the one row image shown, and
 * throwAt() swipes on the receiver view with a length aimed at a row. Each test then advances the
 * main looper clock with idleFor() so a thrown ball lands, and reads results from the on-screen
 * text, the stored "balls" preference, the latest dialog and the ad log count. The last test calls
 * the preview's surface callbacks by hand and reads its camera field by reflection to check that
 * pausing releases the camera.
 */
package us.dalralio.pokemon.training.gofans;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static us.dalralio.pokemon.training.gofans.TestSupport.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class CatchingActivityTest {

    /** Row 0 (bottom) to row 3 (top). */
    private static final int[] ROWS = {R.id.imageView5, R.id.imageView4, R.id.imageView3, R.id.imageView2};

    /** Starts a level as the menu does, with that many balls stored. */
    private ActivityController<CatchingActivity> level(int level, int balls) {
        // commit() finishes the write before the activity is built, so setup() sees the new count.
        prefs().edit().putInt("balls", balls).commit();
        Intent intent = new Intent(app(), CatchingActivity.class).putExtra("level", level);
        return Robolectric.buildActivity(CatchingActivity.class, intent).setup();
    }

    /**
     * Returns -1 when no row image is visible; the assertion inside fails the test if two are
     * visible at once.
     */
    private int visibleRow(CatchingActivity level) {
        int row = -1;
        for (int i = 0; i < ROWS.length; i++) {
            if (level.findViewById(ROWS[i]).getVisibility() == View.VISIBLE) {
                assertEquals(-1, row);
                row = i;
            }
        }
        return row;
    }

    /** Swipes up by a length in the middle of the row's band, and waits for the ball to land. */
    private void throwAt(CatchingActivity level, int row) {
        int height = level.getWindowManager().getDefaultDisplay().getHeight();
        // The first product uses integer division and the 8f makes the rest float; with a height
        // of 800, 4*800/5 is 640, so rows 0 to 3 get lengths 240, 400, 560 and 720, each 160
        // apart.
        float length = (4 * height / 5) * (2 * row + 3) / 8f;
        View receiver = level.findViewById(R.id.receiver);
        // Down at y 1000 and up at a smaller y makes an upward swipe of the given length; nothing
        // is idled here, so each caller chooses when the ball lands.
        touch(receiver, MotionEvent.ACTION_DOWN, 1000);
        touch(receiver, MotionEvent.ACTION_UP, 1000 - length);
    }

    @Test
    public void levelShowsItsGoalAndTheStoredCount() {
        // Level 2 has a goal of 30, and the 40 stored balls are shown as read.
        CatchingActivity level = level(2, 40).get();
        assertEquals("Collected: 0/30", text(level, R.id.textView2));
        assertEquals("Pokeballs: 40", text(level, R.id.textView1));
    }

    @Test
    public void aSwipeSpendsABallAndCatchesInTheRowsBand() {
        CatchingActivity level = level(1, 20).get();
        int row = visibleRow(level);
        // The next row round is never the target's row, so this throw misses; the ball is spent at
        // once, before the looper runs.
        throwAt(level, (row + 1) % 4);
        assertEquals(19, prefs().getInt("balls", 0));
        idleFor(1);
        assertEquals("Collected: 0/10", text(level, R.id.textView2));
        assertEquals(row, visibleRow(level));

        // A hit is counted only after a second of idling, and the target then shows again in some
        // row.
        throwAt(level, row);
        assertEquals(18, prefs().getInt("balls", 0));
        assertEquals("Collected: 0/10", text(level, R.id.textView2));
        idleFor(1);
        assertEquals("Collected: 1/10", text(level, R.id.textView2));
        assertEquals("Pokeballs: 18", text(level, R.id.textView1));
        assertTrue(visibleRow(level) >= 0);
    }

    @Test
    public void aTapOrADownwardSwipeCatchesNothing() {
        CatchingActivity level = level(4, 1000).get();
        // Catches until the target sits in row 0, the row for the shortest upward swipe, so the
        // tap below (length 0) and the downward swipe (length -200) are tried against the nearest
        // row.
        while (visibleRow(level) != 0) {
            throwAt(level, visibleRow(level));
            idleFor(1);
        }
        String collected = text(level, R.id.textView2);
        View receiver = level.findViewById(R.id.receiver);
        touch(receiver, MotionEvent.ACTION_DOWN, 500);
        touch(receiver, MotionEvent.ACTION_UP, 500);
        idleFor(1);
        assertEquals(collected, text(level, R.id.textView2));
        touch(receiver, MotionEvent.ACTION_DOWN, 500);
        touch(receiver, MotionEvent.ACTION_UP, 700);
        idleFor(1);
        assertEquals(collected, text(level, R.id.textView2));
    }

    @Test
    public void catchingTheLastOneFinishesTheLevel() {
        CatchingActivity level = level(1, 20).get();
        // Ads are counted first so that exactly one ad is seen to come with the finish.
        int before = ads();
        for (int i = 0; i < 10; i++) {
            assertNull(dialog());
            throwAt(level, visibleRow(level));
            idleFor(1);
        }
        assertEquals(before + 1, ads());
        assertEquals("FINISH", title(dialog()));
        ok(dialog());
        // 20 balls less 10 throws leaves 10, and finishing the level adds 30 more.
        assertEquals(10 + 30, prefs().getInt("balls", 0));
        assertTrue(prefs().getBoolean("level2", false));
        assertEquals(MenuActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(level.isFinishing());
    }

    @Test
    public void theLastBallEndsTheLevel() {
        CatchingActivity level = level(3, 1).get();
        int before = ads();
        // With one ball the throw itself ends the level: the "0 POKEBALLS" dialog is up before any
        // idling, and the ball that lands later counts for nothing, so the count stays 0/60.
        throwAt(level, visibleRow(level));
        AlertDialog shown = dialog();
        idleFor(1);
        assertSame(shown, dialog());
        assertEquals("Collected: 0/60", text(level, R.id.textView2));
        assertEquals(before + 1, ads());
        assertEquals("0 POKEBALLS", title(dialog()));
        ok(dialog());
        assertEquals(MenuActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(level.isFinishing());
    }

    @Test
    public void pauseReleasesTheCamera() throws Exception {
        ActivityController<CatchingActivity> controller = level(1, 20);
        PokemonCatchView preview = (PokemonCatchView) controller.get().findViewById(R.id.body);
        // The callbacks are called by hand with the fake holder so the view opens its camera and
        // starts the preview.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera field is private to PokemonCatchView, so reflection reads it.
        Field field = PokemonCatchView.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(preview);
        assertTrue(shadowOf(camera).isPreviewing());
        assertSame(holder, shadowOf(camera).getPreviewDisplay());

        // The camera object was kept above, so its shadow still reports the release after the view
        // drops its reference.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
    }
}
