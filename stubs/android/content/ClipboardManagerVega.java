/*
 * Stand-in for the phone framework's clipboard-history service ("vega_clipboard"), which the
 * host lacks. Only the members that the app calls. The history is one list for the whole
 * process, as the phone has one such service.
 */
package android.content;

import android.net.Uri;
import android.os.RemoteException;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClipboardManagerVega {
    static final String CLIPBOARD_DATA_UPDATED = "com.almero.clipoboard.CLIPBOARD_DATA_UPDATED";
    private static final List<ClipData> HISTORY = new ArrayList<ClipData>();
    private final Context mContext;

    public ClipboardManagerVega(Context context) {
        mContext = context;
    }

    /** Makes the clip the current one and the newest of the history, with a toast. */
    public void addClipdata(ClipData clip) {
        addClipdataNotShowToast(clip);
        Toast.makeText(mContext, "Copied to clipboard", Toast.LENGTH_SHORT).show();
    }

    public void addClipdataNotShowToast(ClipData clip) {
        ((ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clip);
        synchronized (HISTORY) {
            HISTORY.add(0, clip);
        }
        mContext.sendBroadcast(new Intent(CLIPBOARD_DATA_UPDATED));
    }

    /** One item per image of the history, newest first, each the URI of its thumbnail file. */
    public ClipData getClipboardImageList() throws RemoteException {
        ClipData images = null;
        synchronized (HISTORY) {
            for (ClipData clip : HISTORY) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    Uri uri = clip.getItemAt(i).getUri();
                    if (uri == null || !"file".equals(uri.getScheme())) {
                        continue;
                    }
                    ClipData.Item thumbnail = new ClipData.Item(
                            Uri.fromFile(new File(ClipboardFileHelperVega.thumbnailPath(uri.getPath()))));
                    if (images == null) {
                        images = new ClipData("images", new String[] { "text/uri-list" }, thumbnail);
                    } else {
                        images.addItem(thumbnail);
                    }
                }
            }
        }
        return images;
    }
}
