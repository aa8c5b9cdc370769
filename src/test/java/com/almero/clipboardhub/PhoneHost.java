/*
 * Holds static helpers that the tests call in a fixed pattern. registerClipboardService runs in
 * setup, broadcast sends and delivers an intent, runStartedServices runs what a delivery asked to
 * start, and image makes input files. Robolectric only records broadcasts and service starts until
 * these helpers idle the main looper or build the services.
 */
package com.almero.clipboardhub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ClipboardManagerVega;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** The phone's part in the runs: its "vega_clipboard" service, broadcasts, started services. */
final class PhoneHost {
    private PhoneHost() {
    }

    /** A phone freshly booted: an empty clipboard history behind the "vega_clipboard" service. */
    static ClipboardManagerVega registerClipboardService() {
        ((List<?>) ReflectionHelpers.getStaticField(ClipboardManagerVega.class, "HISTORY")).clear();
        // HISTORY, emptied above, is static and shared by every ClipboardManagerVega, so clearing
        // it gives each test an empty history whatever earlier tests added.
        Application app = RuntimeEnvironment.getApplication();
        ClipboardManagerVega clipboard = new ClipboardManagerVega(app);
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService("vega_clipboard", clipboard);
        return clipboard;
    }

    /** Sends the broadcast and lets the main thread deliver it. */
    static void broadcast(Intent intent) {
        // sendBroadcast only queues the intent; idling the main looper delivers it, so the
        // receivers have run by the time this returns.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs every service that startService asked for, in order, as the system does. */
    static void runStartedServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService removes each intent, and services started during a run join the
        // queue, so the loop ends only when nothing is left. Each service gets a new instance,
        // start id 1, and an idle so that its posted work runs before the next one.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
            Class<? extends Service> service =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A small solid PNG image file. */
    static File image(File dir, String name, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
