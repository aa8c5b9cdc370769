/*
 * Exercises the hub's request services. ClipBoardHubSetClipDataService puts a clip on the system
 * clipboard and in the vega history, copying any file image into the clipboard folder.
 * ClipBoardHubSaveImageToGalleryService copies a clipboard image to Pictures/Clipboard on external
 * storage and asks the media scanner to index it. Requests arrive either as broadcasts, which
 * reach the services only once the sender holds CLIPBOARD_SERVICE, or by building a service
 * directly with the clip in the "clipdata" extra. Results are checked on the primary clip, the
 * files on disk, the broadcasts sent and the toasts.
 */
package com.almero.clipboardhub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardFileHelperVega;
import android.content.ClipboardManager;
import android.content.ClipboardManagerVega;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClipboardRequestTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ClipboardManagerVega clipboard;

    @Before
    public void bootThePhone() {
        clipboard = PhoneHost.registerClipboardService();
    }

    private ClipData currentClip() {
        return app.getSystemService(ClipboardManager.class).getPrimaryClip();
    }

    /** Relay, set a clip and save to gallery, each through the broadcast that the hub takes from a permitted sender. */
    @Test
    public void relayedClipIsSetAndItsImageSavedToGallery() throws Exception {
        PhoneHost.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        PhoneHost.runStartedServices();
        File image = PhoneHost.image(app.getCacheDir(), "photo.png", Color.RED);
        byte[] original = Files.readAllBytes(image.toPath());
        // One file image plus one text item, a mix that is labelled IMG_TXT.
        ClipData clip = ClipData.newUri(app.getContentResolver(), "any", Uri.fromFile(image));
        clip.addItem(new ClipData.Item("a note"));
        Intent setClip = new Intent("com.almero.clipboardhub.CLIPBOARD_SERVICE_SET_CLIP_DATA")
                .putExtra("clipdata", clip).putExtra("showToast", true);
        // Sent without the CLIPBOARD_SERVICE permission, the request starts nothing; the same
        // intent works once the permission is granted.
        PhoneHost.broadcast(setClip);
        assertNull(shadowOf(app).peekNextStartedService());
        shadowOf(app).grantPermissions("com.almero.clipboardhub.permission.CLIPBOARD_SERVICE");
        PhoneHost.broadcast(setClip);
        PhoneHost.runStartedServices();

        ClipData current = currentClip();
        assertEquals("IMG_TXT", current.getDescription().getLabel());
        // Item 0 now points at a byte-identical copy inside the clipboard folder, not at the cache
        // file.
        String copy = current.getItemAt(0).getUri().getPath();
        assertTrue(copy.contains("/" + ClipBoardHubConfig.CLIPBOARD_FOLDER_PATH + "/"));
        assertArrayEquals(original, Files.readAllBytes(new File(copy).toPath()));
        assertEquals("a note", current.getItemAt(1).getText().toString());
        // There is exactly one toast, since showToast is true.
        assertEquals(1, ShadowToast.shownToastCount());
        Uri thumbnail = clipboard.getClipboardImageList().getItemAt(0).getUri();
        // The thumbnail path is the copy's path plus "_thumb", so cutting at the last underscore
        // gives the copy's path back: .../clipNNN-photo.png_thumb becomes .../clipNNN-photo.png.
        assertEquals(copy, thumbnail.getPath().substring(0, thumbnail.getPath().lastIndexOf("_")));
        assertTrue(new File(thumbnail.getPath()).isFile());

        // The save request names the thumbnail, yet the file written is a copy of the full image
        // under the copy's own name.
        PhoneHost.broadcast(new Intent("com.almero.clipboardhub.CLIPBOARD_SERVICE_SAVE_IMAGE_TO_GALLERY")
                .putExtra("clipdata", ClipData.newRawUri("", thumbnail)));
        PhoneHost.runStartedServices();

        File saved = new File(Environment.getExternalStorageDirectory(), "Pictures/Clipboard/" + new File(copy).getName());
        assertArrayEquals(original, Files.readAllBytes(saved.toPath()));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The media scan is the last broadcast sent, and it names the saved file.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
        assertEquals(app.getString(R.string.copied_to_gallery), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void labelFollowsHtmlThenImageAndTextThenImageThenText() {
        // The declared MIME types don't decide the label. A text/plain clip holding an image gives
        // IMG_TXT, and an HTML item wins even when it sits behind an image in a text/uri-list
        // clip.
        ClipBoardHubSetClipDataService service = new ClipBoardHubSetClipDataService();
        ClipData.Item image = new ClipData.Item(Uri.parse("file:///sdcard/a.png"));
        ClipData.Item text = new ClipData.Item("text");
        ClipData mixed = new ClipData("", new String[] { "text/plain" }, text);
        mixed.addItem(image);
        assertEquals("IMG_TXT", service.getClipdataLabel(mixed));
        ClipData html = new ClipData("", new String[] { "text/uri-list" }, image);
        html.addItem(new ClipData.Item("text", "<b>text</b>"));
        assertEquals("HTML", service.getClipdataLabel(html));
        assertEquals("IMG", service.getClipdataLabel(new ClipData("", new String[] { "text/uri-list" }, image)));
        assertEquals("TXT", service.getClipdataLabel(new ClipData("", new String[] { "text/plain" }, text)));
    }

    /**
     * An image already in the clipboard folder stays; one that only names the folder on its way
     * out is copied in; one that can't be copied stops the request.
     */
    @Test
    public void setClipKeepsClipboardImagesAndLeavesTheClipboardOnAFailedCopy() throws Exception {
        File folder = new File(Environment.getDataDirectory(), "data/clipboard");
        File outside = PhoneHost.image(app.getCacheDir(), "outside.png", Color.GREEN);
        // relativize gives the .. steps from the folder to the cache file, so this path starts
        // with the folder yet resolves outside it. The check on canonical parents shows that the
        // service still copied the file in.
        File throughFolder = new File(folder, folder.toPath().relativize(outside.toPath()).toString());
        startSetClipData(ClipData.newRawUri("", Uri.fromFile(throughFolder)));
        File placed = new File(currentClip().getItemAt(0).getUri().getPath());
        assertEquals(folder.getCanonicalFile(), placed.getParentFile().getCanonicalFile());

        Uri copy = new ClipboardFileHelperVega().copyFileToClipboardStrorage(
                PhoneHost.image(app.getCacheDir(), "kept.png", Color.BLUE).getPath(), false);
        // An image already in the folder keeps its URI as it is. No showToast extra is sent, so no
        // toast appears.
        startSetClipData(new ClipData("", new String[] { "text/uri-list" }, new ClipData.Item(copy)));
        assertEquals(copy, currentClip().getItemAt(0).getUri());
        assertEquals(0, ShadowToast.shownToastCount());

        // The missing file can't be copied, so the clip and the history stay as the two earlier
        // requests left them.
        startSetClipData(ClipData.newRawUri("", Uri.fromFile(new File(app.getCacheDir(), "missing.png"))));
        assertEquals(copy, currentClip().getItemAt(0).getUri());
        assertEquals(2, clipboard.getClipboardImageList().getItemCount());
    }

    private void startSetClipData(ClipData clip) {
        Robolectric.buildService(ClipBoardHubSetClipDataService.class,
                new Intent().putExtra("clipdata", clip)).create().startCommand(0, 1);
    }

    @Test
    public void saveRefusesAFileOutsideTheClipboardFolder() throws Exception {
        File outside = PhoneHost.image(app.getCacheDir(), "outside.png", Color.GREEN);
        // The "_thumb" suffix makes the path read as the thumbnail of outside.png in the cache.
        // That request is refused, so it yields no gallery file, no scan broadcast and no toast.
        Robolectric.buildService(ClipBoardHubSaveImageToGalleryService.class, new Intent()
                .putExtra("clipdata", ClipData.newRawUri("", Uri.fromFile(new File(outside.getPath() + "_thumb")))))
                .create().startCommand(0, 1);

        assertFalse(new File(Environment.getExternalStorageDirectory(), "Pictures/Clipboard/outside.png").exists());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .noneMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));
        assertNull(ShadowToast.getLatestToast());
    }
}
