package com.almero.clipboardhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardFileHelperVega;
import android.content.ClipboardManagerVega;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClipboardAttachmentActivityTest {
    /**
     * Indexed by the number of images already copied, so the nth copy in a test gets COLORS[n]; a
     * fifth copy would index past the array and throw.
     */
    private static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
    private final Application app = RuntimeEnvironment.getApplication();
    private ClipboardManagerVega clipboard;
    /** The images on the clipboard, newest first as the picker lists them. */
    private final List<Uri> images = new ArrayList<Uri>();
    private ActivityController<ClipboardAttachmentActivity> controller;
    private ClipboardAttachmentActivity activity;
    /** LoadClipDataTask's background work, held until the test runs it. */
    private final List<Runnable> background = new ArrayList<Runnable>();

    @Before
    public void bootThePhone() {
        clipboard = PhoneHost.registerClipboardService();
        // From here on, every AsyncTask that is executed hands its background Runnable to the list
        // instead of running it, so each test chooses when a load goes on.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    private void copyImages(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // Each copy lands in the clipboard folder with its thumbnail. The name and colour come
            // from images.size(), so copyImages(3) makes image0 red, image1 green and image2 blue.
            Uri copy = new ClipboardFileHelperVega().copyFileToClipboardStrorage(
                    PhoneHost.image(app.getCacheDir(), "image" + images.size() + ".png", COLORS[images.size()]).getPath(), false);
            // Adding to the history also sends the data-updated broadcast. images.add(0) keeps the
            // list newest first, so after copyImages(3) images.get(0) is the blue copy.
            clipboard.addClipdataNotShowToast(ClipData.newRawUri("IMG", copy));
            images.add(0, copy);
        }
    }

    /** Opens the picker as another app does; its clipboard load is left pending. */
    private void launch(Intent intent) {
        controller = Robolectric.buildActivity(ClipboardAttachmentActivity.class,
                intent.setAction(Intent.ACTION_GET_CONTENT).setType("image/*")).setup();
        activity = controller.get();
    }

    /** Opens the picker and lets its clipboard load finish. */
    private void open(Intent intent) {
        launch(intent);
        loaded();
    }

    /** Delivers what is pending, runs LoadClipDataTask's background work, then what it posted. */
    private void loaded() {
        // The first idle delivers queued messages, such as an update broadcast, so any reload is
        // queued before the loop. The loop also runs work queued while it runs. The last idle
        // delivers what the finished tasks posted.
        shadowOf(Looper.getMainLooper()).idle();
        while (!background.isEmpty()) {
            background.remove(0).run();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GridView grid() {
        return (GridView) activity.findViewById(R.id.gridView1);
    }

    private View cell(int position) {
        return grid().getChildAt(position);
    }

    private void tap(int position) {
        grid().performItemClick(cell(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title() {
        return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.attachment_title)).getText().toString();
    }

    private boolean doneEnabled() {
        return activity.findViewById(R.id.confirm_done).isEnabled();
    }

    private int frameColor(int position) {
        View selector = cell(position).findViewById(R.id.clip_attach_item_selector);
        // Only the top-left pixel of the selector's background bitmap is read, and tests compare
        // cells with each other rather than with a fixed colour.
        return ((BitmapDrawable) selector.getBackground()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void opensWithOneThumbnailPerClipboardImage() throws Exception {
        copyImages(3);
        open(new Intent());

        assertEquals(3, grid().getChildCount());
        for (int i = 0; i < 3; i++) {
            ImageView thumbnail = (ImageView) cell(i).findViewById(R.id.clip_attach_image);
            // Cell 0 shows the newest copy, so with three copies cell i holds COLORS[2 - i]: blue,
            // green, red.
            assertEquals(COLORS[2 - i], ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(0, 0));
        }
        assertEquals("0" + app.getString(R.string.attachment_title_string), title());
        assertFalse(doneEnabled());
    }

    @Test
    public void emptyClipboardLeavesTheGridEmpty() throws Exception {
        open(new Intent());

        assertEquals(0, grid().getChildCount());
        assertFalse(doneEnabled());
    }

    /** Without extra_max_count the cap is one: a second pick is refused, unchecking still works. */
    @Test
    public void pickedImageIsReturnedAsItsOwnUri() throws Exception {
        copyImages(2);
        open(new Intent());
        int unselected = frameColor(1);
        // The cap is one. Tapping cell 1 is accepted, and tapping cell 0 is refused with a toast
        // naming the cap. The next tap on cell 1 unchecks it and leaves done disabled, and the
        // last tap checks it again.
        tap(1);
        tap(0);
        assertEquals(app.getString(R.string.seleted_max_item_noty) + "1" + app.getString(R.string.seleted_max_item_noty_2),
                ShadowToast.getTextOfLatestToast());
        tap(1);
        assertFalse(doneEnabled());
        tap(1);

        assertEquals("1" + app.getString(R.string.attachment_title_string), title());
        assertTrue(doneEnabled());
        assertFalse(unselected == frameColor(1));
        assertEquals(unselected, frameColor(0));
        activity.findViewById(R.id.confirm_done).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Cell 1 shows the older of the two copies, which is images.get(1); a single pick comes
        // back in getData.
        assertEquals(images.get(1), shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void capRefusesAnotherPickAndSeveralPicksReturnInClipData() throws Exception {
        copyImages(3);
        open(new Intent().putExtra("extra_max_count", 2));
        // Cells 0 and 2 fill the cap of two, so the tap on cell 1 is refused. The ClipData then
        // holds images.get(0) and images.get(2), in that order.
        tap(0);
        tap(2);
        tap(1);
        assertEquals(app.getString(R.string.seleted_max_item_noty) + "2" + app.getString(R.string.seleted_max_item_noty_2),
                ShadowToast.getTextOfLatestToast());
        assertEquals("2" + app.getString(R.string.attachment_title_string), title());
        activity.findViewById(R.id.confirm_done).performClick();

        ClipData picked = shadowOf(activity).getResultIntent().getClipData();
        assertEquals(2, picked.getItemCount());
        assertEquals(images.get(0), picked.getItemAt(0).getUri());
        assertEquals(images.get(2), picked.getItemAt(1).getUri());
    }

    @Test
    public void cancelAndCloseFinishWithoutResult() throws Exception {
        copyImages(1);
        open(new Intent());
        tap(0);
        activity.findViewById(R.id.confirm_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        open(new Intent());
        tap(0);
        activity.getActionBar().getCustomView().findViewById(R.id.attachment_close_button).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void clipboardUpdateClearsChecksAndReloads() throws Exception {
        copyImages(2);
        open(new Intent().putExtra("extra_max_count", 2));
        tap(0);
        // loaded delivers the new copy's update broadcast and runs the reload. The earlier check
        // is gone, and the grid shows all three images.
        copyImages(1);
        loaded();

        assertEquals(3, grid().getChildCount());
        assertEquals("0" + app.getString(R.string.attachment_title_string), title());
        assertFalse(doneEnabled());
    }

    /** A pick made while a reload runs returns the image that was shown, not the new list's. */
    @Test
    public void pickDuringReloadReturnsTheShownImage() throws Exception {
        copyImages(2);
        open(new Intent());
        copyImages(1);
        // The update is delivered and the reload's background work runs, but there is no further
        // idle, so its result stays undelivered and the grid still shows the old two cells. Cell 0
        // is the copy now at images.get(1), since the new one went to the front.
        shadowOf(Looper.getMainLooper()).idle();
        background.remove(0).run();
        grid().performItemClick(cell(0), 0, 0);
        activity.findViewById(R.id.confirm_done).performClick();

        assertEquals(images.get(1), shadowOf(activity).getResultIntent().getData());
    }

    /** Closed before its load ends, the picker leaves no receiver and no load behind. */
    @Test
    public void closingBeforeTheLoadEndsLeavesNothingBehind() throws Exception {
        copyImages(1);
        // Counted before launch, so the later count shows whether the picker left its receiver
        // registered.
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        launch(new Intent());
        activity.finish();
        controller.pause().stop().destroy();
        // The pending load runs only after destroy, so the test also shows that finishing it then
        // does not throw.
        loaded();

        assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
    }

    @Test
    public void rotationRebuildsTheScreenAndKeepsChecks() throws Exception {
        copyImages(2);
        open(new Intent());
        tap(1);
        // grid() reads through the same activity field, so a different GridView after the change
        // means the views were built again.
        GridView before = grid();
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // No loaded() follows, so the checked frame and the enabled done button survive without
        // the background load running.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(before == grid());
        assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
        assertTrue(doneEnabled());
        assertFalse(frameColor(0) == frameColor(1));
        activity.findViewById(R.id.confirm_done).performClick();
        assertNotNull(shadowOf(activity).getResultIntent().getData());
    }
}
