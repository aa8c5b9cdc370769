/*
 * On boot completion, starts the hub's background service so it can register for clip requests,
 * then tries to disable the package's EmptyMainActivity component. A failure to disable is logged
 * and swallowed, so it cannot undo the service start already issued.
 */
package com.almero.clipboardhub;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

    public class ClipBoardHubReceiver extends BroadcastReceiver {
        private static final String TAG = "ClipBoardHubReceiver";
        @Override
        public void onReceive(Context context,Intent intent) {
            
           if(intent.getAction()== Intent.ACTION_BOOT_COMPLETED){
               // Built from the running package name, so it always targets this app's own
               // EmptyMainActivity.
               ComponentName componentToDisable = new ComponentName(context.getPackageName(),
                       context.getPackageName()+".EmptyMainActivity");
               // The service is started before the disable attempt, so it runs even when disabling
               // throws.
               context.startService(new Intent(context, ClipBoardHubReceiverService.class));
               // Disable the EmptyMainActivity component.

             
               try {
                   context.getPackageManager().setComponentEnabledSetting(componentToDisable,
                           PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                           128);
               } catch (IllegalArgumentException e) {
                   Log.w("BootCompleteReceiver", "Failed to disable activity", e);
               } catch (RuntimeException e) {
                   Log.w("BootCompleteReceiver", "Failed to disable activity", e);
               }

           }
        }
    }
