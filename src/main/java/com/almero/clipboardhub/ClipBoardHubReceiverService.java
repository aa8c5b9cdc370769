/*
 * Relays hub broadcasts to worker services once started: set-clip requests go to
 * ClipBoardHubSetClipDataService along with their browser and showToast flags, and save-image
 * requests go to ClipBoardHubSaveImageToGalleryService. onStartCommand registers the inner
 * receiver, and onDestroy unregisters it, so requests are heard only while the service is alive.
 */
package com.almero.clipboardhub;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class ClipBoardHubReceiverService extends Service {
    
    private static final String         TAG                 = "ClipBoardHubReceiverService";
    Context                             mContext;
    private BroadcastReceiver           mReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = getApplicationContext();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.almero.clipboardhub.CLIPBOARD_SERVICE_SET_CLIP_DATA");
        filter.addAction("com.almero.clipboardhub.CLIPBOARD_SERVICE_SAVE_IMAGE_TO_GALLERY");

        // Guards against registering a second receiver when onStartCommand runs again; a duplicate
        // registration would deliver every request twice.
        if(mReceiver == null){
            mReceiver = new ClipBoardHubRequestReceiver();
            // Only senders that hold the hub's permission may hand it a clip to copy.
            registerReceiver(mReceiver, filter, "com.almero.clipboardhub.permission.CLIPBOARD_SERVICE", null);
        }
        
        
        // Not sticky: if the process is killed the service is not recreated, so the receiver stays
        // unregistered until something starts the service again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checked because the receiver exists only if onStartCommand ran at least once.
        if(mReceiver != null)
            unregisterReceiver(mReceiver);
        mContext = null;
    }

    public class ClipBoardHubRequestReceiver extends BroadcastReceiver {
        private static final String TAG = "ClipBoardHubReceiver";
        
        @Override
        public void onReceive(Context context,Intent intent) {

            if(intent.getAction() == "com.almero.clipboardhub.CLIPBOARD_SERVICE_SET_CLIP_DATA"){
                ClipData clipdata = intent.getExtras().getParcelable("clipdata");
                // Both branches read the parcelable extra "clipdata", rebuild it as a new ClipData
                // and forward it by explicit class; only this branch passes the browser and
                // showToast flags, each defaulting to false.
                ClipData clipdataVega = new ClipData(clipdata);                
                Intent setClipdataIntent = new Intent();                
                setClipdataIntent.setClass(context, ClipBoardHubSetClipDataService.class);
                setClipdataIntent.putExtra("clipdata", clipdataVega);
                setClipdataIntent.putExtra("browser", intent.getBooleanExtra("browser", false));
                setClipdataIntent.putExtra("showToast", intent.getBooleanExtra("showToast", false));
                context.startService(setClipdataIntent);
            }else if(intent.getAction() == "com.almero.clipboardhub.CLIPBOARD_SERVICE_SAVE_IMAGE_TO_GALLERY"){
                ClipData clipdata = intent.getExtras().getParcelable("clipdata");
                ClipData clipdataVega = new ClipData(clipdata);
                Intent saveIntent = new Intent();
                saveIntent.setClass(context, ClipBoardHubSaveImageToGalleryService.class);
                saveIntent.putExtra("clipdata",clipdataVega);
                context.startService(saveIntent);
            }
        }
    }

}
