/*
 * Sets up a fake device before launching: it grants camera, audio and location permissions,
 * registers a back camera with a flash in CameraManager and a front camera for the old Camera API,
 * then builds the intent from system properties. After setup the main looper runs two seconds of
 * queued and delayed work. The window is reported only after that, so anything posted during
 * start-up appears in the printed tree and in the screenshot. print walks the decor view depth
 * first.
 */
package com.meizu.flyme.toolbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: runs the app under Robolectric, launching the activity named by
 * -Dactivity (ToolBoxActivity by default) with the extras of -Dextras ("key=value,flag=true"),
 * prints the shown view tree and writes a PNG screenshot to -Dscreenshot (target/screen.png).
 * Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "ToolBoxActivity");
        // A bare simple name gets the activity package put in front, so -Dactivity=CompassActivity
        // launches com.meizu.flyme.toolbox.activity.CompassActivity; a name containing any dot is
        // used as given.
        if (!name.contains(".")) {
            name = "com.meizu.flyme.toolbox.activity." + name;
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // The host's back camera "0" with a flash unit (the torch uses it through CameraManager).
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        // The host's front camera 0 for android.hardware.Camera (the mirror with effects).
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        Intent intent = new Intent().setClassName(app, name);
        // The default empty property splits into one empty piece, which has no '=' and is skipped,
        // so no extras are added. The split limit of 2 keeps any later '=' in the value:
        // "mode=a=b" puts the string "a=b" under mode.
        for (String pair : System.getProperty("extras", "").split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length < 2) {
                continue;
            }
            // Only the exact lowercase words true and false become boolean extras; "True" or "1"
            // stay strings.
            if (kv[1].equals("true") || kv[1].equals("false")) {
                intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
            } else {
                intent.putExtra(kv[0], kv[1]);
            }
        }
        // asSubclass throws ClassCastException when the named class is not an Activity, before any
        // activity is built.
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Two seconds of main-looper time let delayed posts made during setup run before the
        // screen is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        System.out.println("== " + name + (activity.isFinishing() ? " (finishing)" : ""));
        // Prints the first activity the launched one started, if any, so a screen that forwards
        // elsewhere and finishes can be seen.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            System.out.println("   started: " + next);
        }
        View root = activity.getWindow().getDecorView();
        print(root, 0);

        // A decor view that was never laid out has zero size; the 1080×1920 fallback still gives a
        // bitmap that can be drawn on.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = System.getProperty("screenshot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file);
    }

    /**
     * Prints one line per view, indented two spaces per level of depth, with the class name, the
     * id, any non-empty text and a visibility tag, then recurses into the children in order.
     */
    private static void print(View view, int depth) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                // An id with no resource entry, such as one made at runtime, makes the lookup
                // throw, so the hex id is printed instead.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                line.append(" #").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // VISIBLE adds nothing, so only hidden views get a [gone] or [invisible] tag.
        line.append(view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " [gone]" : " [invisible]");
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1);
            }
        }
    }
}
