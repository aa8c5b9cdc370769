/*
 * Provides an activity that sets no layout and only runs the default lifecycle calls; a private
 * helper can disable this activity's own component, with flag 0, through the package manager.
 */
package com.almero.clipboardhub;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class EmptyMainActivity extends Activity {
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    private void hideAppIcon() {
        ComponentName componentName = new ComponentName(this, EmptyMainActivity.class);        
        getPackageManager().setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                0);
    }

    protected void onStart() {
        super.onStart();        
    }
    
    
}
