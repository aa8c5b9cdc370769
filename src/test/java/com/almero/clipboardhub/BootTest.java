/*
 * Checks the boot path under Robolectric. A BOOT_COMPLETED broadcast must start
 * ClipBoardHubReceiverService and set the EmptyMainActivity component to disabled, while any other
 * action must do neither. The package's launch intent must still resolve to EmptyMainActivity,
 * which stays open once shown.
 */
package com.almero.clipboardhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The component whose enabled setting the boot handling writes; it is read back through the
     * package manager, not through the activity.
     */
    private final ComponentName launcher = new ComponentName(app, EmptyMainActivity.class);

    /** The start: the phone boots, the manifest's receiver starts the hub and hides the launcher. */
    @Test
    public void bootStartsTheHubAndHidesTheLauncher() throws Exception {
        PhoneHost.registerClipboardService();
        // No component is set, so the intent goes to whatever receivers declare this action.
        PhoneHost.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        // peek leaves the intent queued, so runStartedServices at the end still finds it and runs
        // it.
        Intent started = shadowOf(app).peekNextStartedService();
        assertEquals(ClipBoardHubReceiverService.class.getName(), started.getComponent().getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(launcher));
        // Running the queued service shows that its start completes without throwing; nothing is
        // asserted after it.
        PhoneHost.runStartedServices();
    }

    @Test
    public void anotherActionNeitherStartsNorHides() {
        PhoneHost.broadcast(new Intent(Intent.ACTION_TIME_CHANGED)
                .setComponent(new ComponentName(app, ClipBoardHubReceiver.class)));

        assertNull(shadowOf(app).peekNextStartedService());
        // DEFAULT rather than ENABLED shows that the setting was never written.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                app.getPackageManager().getComponentEnabledSetting(launcher));
    }

    @Test
    public void launcherIntentOpensEmptyMainActivity() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(EmptyMainActivity.class.getName(), info.activityInfo.name);

        Activity activity = Robolectric.buildActivity(EmptyMainActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
    }
}
