/*
 * Stand-in for the phone framework's clipboard file helper, which the host lacks. Only the
 * members that the app calls. The clipboard folder is data/clipboard under the data directory
 * (/data/data/clipboard on the phone); each image copied there gets its thumbnail beside it,
 * named after the image plus THUMBNAIL_SUFFIX.
 */
package android.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ClipboardFileHelperVega {
    private static final String THUMBNAIL_SUFFIX = "_thumb";
    private static final int THUMBNAIL_SIZE = 160;

    public ClipboardFileHelperVega() {
    }

    /** The phone's helper is handed its service; nothing here needs it, and it may be null. */
    public ClipboardFileHelperVega(ClipboardManagerVega clipboardManager) {
    }

    static String thumbnailPath(String imagePath) {
        return imagePath + THUMBNAIL_SUFFIX;
    }

    /**
     * Copies the file into the clipboard folder, with its thumbnail; null if it can't be read.
     * The copy is the same whether or not it comes from the browser.
     */
    public Uri copyFileToClipboardStrorage(String path, boolean browser) {
        File src = new File(path);
        File folder = new File(Environment.getDataDirectory(), "data/clipboard");
        if (!src.canRead() || !(folder.isDirectory() || folder.mkdirs())) {
            return null;
        }
        try {
            File copy = File.createTempFile("clip", "-" + src.getName(), folder);
            if (!copyFileToExtStorage(src, copy)) {
                return null;
            }
            Bitmap thumbnail = getResizedBitmap(copy.getPath());
            if (thumbnail != null) {
                try (OutputStream out = new FileOutputStream(thumbnailPath(copy.getPath()))) {
                    thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            return Uri.fromFile(copy);
        } catch (IOException e) {
            return null;
        }
    }

    public boolean copyFileToExtStorage(File src, File dest) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Decodes the image at path at about thumbnail size; null when it is no image. */
    public Bitmap getResizedBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
