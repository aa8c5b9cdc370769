/*
 * Copies an image that a clip refers to from the clipboard folder into Pictures/Clipboard on
 * external storage, then asks the media scanner to index the copy and shows a toast. The first
 * clip item carries a file URI whose last underscore-delimited suffix is cut off to recover the
 * stored file's path. Only files whose canonical path lies inside the clipboard folder are copied;
 * any other file ends the request without output.
 */
package com.almero.clipboardhub;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardFileHelperVega;
import android.content.ClipboardManagerVega;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class ClipBoardHubSaveImageToGalleryService extends Service {
    private static final String TAG = "ClipBoardHubSaveImageToGalleryService";
    Context mContext;
    ClipboardFileHelperVega mFileHelper;
    ClipboardManagerVega mClipboardManagerVega;
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = new ContextThemeWrapper(getApplicationContext(), 16974597);
    } 
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mFileHelper = new ClipboardFileHelperVega(mClipboardManagerVega);
        if(intent!=null){
            ClipData srcClipdata = intent.getExtras().getParcelable("clipdata");
            Uri srcUri = srcClipdata.getItemAt(0).getUri();
            String originPath = srcUri.getPath();
            // Example: the path /data/data/clipboard/pic.png_thumb becomes
            // /data/data/clipboard/pic.png; a path with no underscore makes lastIndexOf return -1
            // and substring throw.
            originPath = originPath.substring(0, originPath.lastIndexOf("_"));
            Uri originalImageUri = Uri.parse("file://"+originPath);
            String srcFilePath = originalImageUri.getPath();
            File srcFile = new File(srcFilePath);
            // The canonical path resolves .. segments before the check, so
            // /data/data/clipboard/../x becomes /data/data/x and is refused.
            if (!isInClipboardFolder(srcFile)) {
                return Service.START_NOT_STICKY;
            }
            String fileName = srcFile.getName();
            String folderPath = "/Pictures/Clipboard";
            makeDir(new File(Environment.getExternalStorageDirectory().toString() + folderPath));
            File file = new File(Environment
                    .getExternalStorageDirectory().toString()
                            + folderPath + "/" + fileName);
            mFileHelper.copyFileToExtStorage(srcFile, file);
            Uri uri = Uri.parse("file://"+file.getAbsolutePath());
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanFileIntent.setData(uri);
            sendBroadcast(scanFileIntent);
            Toast.makeText(mContext, getResources().getText(R.string.copied_to_gallery), Toast.LENGTH_SHORT).show();
        }
        return Service.START_NOT_STICKY;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        mFileHelper = null;
        mContext = null;
        mClipboardManagerVega = null;
    }
    
    
    /**
     * Creates the directory tree when the path does not exist; always returns true, whether or not
     * mkdirs succeeds.
     */
    public Boolean makeDir(File dir){
        if(!dir.exists()) {
            if(!checkDir(dir)) dir.mkdirs();
            return true;    
        }
        return true;    
    }
    
    public Boolean checkDir(File dir){
        return dir.isDirectory();
    }

    static boolean isInClipboardFolder(File file) {
        try {
            String canonical = file.getCanonicalPath();
            // Separators on both sides require the folder as whole path segments with something
            // after it: /data/data/clipboard/a.png matches, /data/data/clipboardx/a.png does not;
            // an IOException counts as outside.
            return canonical.contains(File.separator + ClipBoardHubConfig.CLIPBOARD_FOLDER_PATH + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
  
}
