/*
 * Rebuilds an incoming clip so that every file item points into the clipboard folder, then hands
 * the result to ClipboardManagerVega. onStartCommand first labels the whole clip with
 * getClipdataLabel, then walks the items in order: file URIs are reused when already inside the
 * folder or copied there by ClipboardFileHelperVega, HTML items keep their text and markup, and
 * other items keep their text. The first usable item decides which kind of ClipData is created,
 * and later items are appended to it. The showToast extra picks which manager call stores the
 * result.
 */
package com.almero.clipboardhub;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardFileHelperVega;
import android.content.ClipboardManagerVega;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.io.File;

public class ClipBoardHubSetClipDataService extends Service {
    private static final String         TAG = "ClipBoardHubImageCopyService";
    Context mContext;
    ClipboardFileHelperVega mFileHelper;
    ClipboardManagerVega    mClipboardManagerVega; 
    
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    /**
     * Scans items in order: returns HTML as soon as any item has HTML text, IMG_TXT once both a
     * file-URI image and a text item are seen, otherwise IMG or TXT for whichever kind was found,
     * or null for an empty clip or one with neither.
     */
    public String getClipdataLabel(ClipData clipdata){
        
        String label = null;
        
        int clip_data_count = clipdata.getItemCount();
        
        boolean isLabelImage = false;
        boolean isLabelText = false;
        
        for (int idx = 0; idx < clip_data_count; idx++) {
            
                // check Image
                Uri imageUri = clipdata.getItemAt(idx).getUri();
                
                CharSequence text = clipdata.getItemAt(idx).getText();
                
                // check HTML
                String htmlText = clipdata.getItemAt(idx).getHtmlText();
                
                
                // Priority HTML, IMG_TXT, IMG, TXT, 
                if(htmlText != null){
                    label = "HTML";
                    break;
                }
                
                // An item with both a file URI and text counts only as an image, because the
                // else-if skips its text; e.g. items [image+text, image] give IMG, while [image,
                // text] give IMG_TXT.
                if(!isLabelImage && imageUri != null && "file".equals(imageUri.getScheme())){
                    isLabelImage = true;            
                    label = "IMG";
                }else if(!isLabelText && text != null) {
                    // Text
                    isLabelText = true;
                    label = "TXT";
                }
                
                if(isLabelImage && isLabelText){
                    // Multiple - IMG + TXT
                    label = "IMG_TXT";
                    break;
                }
                
        }
        return label;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        mClipboardManagerVega = (ClipboardManagerVega)getSystemService("vega_clipboard");
        mFileHelper = new ClipboardFileHelperVega(mClipboardManagerVega);
        
        if(intent == null)
            return Service.START_NOT_STICKY;

            ClipData srcClipdata = intent.getExtras().getParcelable(
                    "clipdata");
            int srcItemCount = srcClipdata.getItemCount();
            boolean b_browser = intent.getBooleanExtra("browser", false); 
            
            ClipData destClipdata = null;
            
            String sLabelInfo = getClipdataLabel(srcClipdata);

            if( srcItemCount > 0 ){
                ContentResolver cr = mContext.getContentResolver();
                for (int i = 0; i < srcItemCount; i++) {

                    Uri srcUri = srcClipdata.getItemAt(i).getUri(); 
                    String htmlText = srcClipdata.getItemAt(i).getHtmlText();
                    
                    if(srcUri != null && "file".equals(srcUri.getScheme())){
                        
                        Uri copyUri = null;
                        String srcUriPath = srcUri.getPath();
                        // Files already in the clipboard folder are kept as they are; other files
                        // are copied in, with the browser flag passed through to the helper.
                        if(ClipBoardHubSaveImageToGalleryService.isInClipboardFolder(new File(srcUriPath))){
                            copyUri = srcUri;
                        }else if(b_browser == false){
                            copyUri = mFileHelper.copyFileToClipboardStrorage(srcUriPath, b_browser);
                        }else{
                            copyUri = mFileHelper.copyFileToClipboardStrorage(srcUriPath, b_browser);
                        }
                        
                        // A failed copy abandons the whole request: no clip is stored, even for
                        // items already processed, and a different start result is returned than
                        // on the normal path.
                        if (copyUri == null) {
                            Log.d(TAG, "onStart : Image Copy is Failed ");
                            return Service.START_STICKY_COMPATIBILITY;
                        }
                        if (destClipdata == null) {
                            // The first successful item fixes the ClipData type, a URI clip here
                            // or an HTML or plain-text clip below, and all of them share the label
                            // computed up front.
                            destClipdata = ClipData.newUri(cr, sLabelInfo, copyUri);
                        } else {
                            destClipdata.addItem(new ClipData.Item(copyUri));
                        }
                    }else if(htmlText != null){
                        if (destClipdata == null) {
                            Log.d(TAG, "onStart : Create htmlText Text ClipData idx=" + i);
                            // An HTML item without plain text is dropped, because both text and
                            // markup are needed; later HTML items are appended as the original
                            // Item.
                            if (srcClipdata.getItemAt(i).getText() != null){
                                destClipdata = ClipData.newHtmlText(sLabelInfo, srcClipdata.getItemAt(i).getText(), 
                                        srcClipdata.getItemAt(i).getHtmlText());
                            }
                       } else {
                            Log.d(TAG, "onStart : add htmlText Text ClipData idx=" + i);
                            if (srcClipdata.getItemAt(i).getText() != null)
                                destClipdata.addItem(srcClipdata.getItemAt(i));
                        }
                    } 
                    else {
                        // Remaining items need non-null text: the first becomes a plain-text clip
                        // and later ones are appended whole; e.g. a content URI item with no text
                        // is skipped.
                        if (destClipdata == null) {
                            if (srcClipdata.getItemAt(i).getText() != null)
                                destClipdata = ClipData.newPlainText(sLabelInfo, srcClipdata.getItemAt(i).getText());
                        } else {
                            if (srcClipdata.getItemAt(i).getText() != null)
                                destClipdata.addItem(srcClipdata.getItemAt(i));
                        }
                    }
                    
                }
            }
            
            // Nothing is stored when no item qualified, e.g. for an empty clip or one whose items
            // all lacked text.
            if (destClipdata!=null&&destClipdata.getItemCount() > 0){
                ClipData clipDataVega = new ClipData(destClipdata);
                if (intent.getBooleanExtra("showToast", false)){
                    mClipboardManagerVega.addClipdata(clipDataVega);
                }else {
                    mClipboardManagerVega.addClipdataNotShowToast(clipDataVega);
                }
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

  
}
