/*
 * Robolectric tests of the home activity: which tool items the grid offers under different system
 * properties, what a tap starts, when the permission and update dialogs appear, and how a
 * subActivity extra redirects. Every test launches through start(), which runs the full lifecycle
 * and then drains the main looper so that posted work, such as dialogs and launches, can be seen.
 * DeviceUtils keeps property values in static fields, so that cache is cleared before each test,
 * and tests that override a property set it back at their end.
 */
package com.meizu.flyme.toolbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.GridView;

import com.meizu.flyme.toolbox.heart.HeartActivity;
import com.meizu.flyme.toolbox.util.AnalyticsTracker;
import com.meizu.flyme.toolbox.util.DeviceUtils;
import com.ruiwei.rv.toolbox.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolBoxActivityTest {

    @Before
    public void resetDeviceFacts() throws Exception {
        // Runs before every test; without it, a value cached by an earlier test would hide the
        // property this test overrides.
        clearDeviceFacts();
    }

    /** DeviceUtils caches the device's properties for the process: forget them between tests. */
    static void clearDeviceFacts() throws Exception {
        // The names must match the private static fields of DeviceUtils exactly; after a rename,
        // getDeclaredField throws NoSuchFieldException and every test in the class fails.
        for (String name : new String[] {"vmName", "hbdFingerprint", "internationalFlag"}) {
            java.lang.reflect.Field field = DeviceUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            // The receiver is null because the fields are static.
            field.set(null, null);
        }
    }

    private static ToolBoxActivity start(Intent intent) {
        ToolBoxActivity activity = Robolectric.buildActivity(ToolBoxActivity.class, intent).setup().get();
        // setup() only runs the lifecycle; tasks the activity posts to the main looper, such as
        // showing a dialog, run only when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void gridTapStartsTheToolFromHomeAndRecordsItsEvent() {
        ToolBoxActivity activity = start(null);
        GridView grid = activity.findViewById(R.id.gridView);
        // With no extra properties and no pedometer package installed, the grid holds 8 items, the
        // baseline the next test counts against.
        assertEquals(8, grid.getAdapter().getCount());

        // Position 2 is the compass item in the default order.
        grid.performItemClick(null, 2, grid.getItemIdAtPosition(2));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ruiwei.rv.toolbox", started.getComponent().getPackageName());
        assertEquals(CompassActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("start_from_home", false));
        List<AnalyticsTracker.Record> records = AnalyticsTracker.getInstance(activity).getRecords();
        // The tap's event is the newest record, so it is read from the end of the list.
        assertEquals("click_compass", records.get(records.size() - 1).name);

        activity.findViewById(R.id.setting_img).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void heartAndStepItemsOnlyWhereOffered() {
        // Together, the fingerprint property and the installed pedometer package add two items,
        // taking the grid from 8 to 10.
        ShadowSystemProperties.override("persist.sys.fingerprint.hbd", "true");
        ApplicationInfo pedometer = new ApplicationInfo();
        pedometer.packageName = "com.meizu.net.pedometer";
        PackageInfo info = new PackageInfo();
        info.packageName = pedometer.packageName;
        info.applicationInfo = pedometer;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ToolBoxActivity activity = start(null);
        GridView grid = activity.findViewById(R.id.gridView);
        assertEquals(10, grid.getAdapter().getCount());

        grid.performItemClick(null, 8, grid.getItemIdAtPosition(8));
        assertEquals(HeartActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ShadowSystemProperties.override("persist.sys.fingerprint.hbd", "false");
    }

    @Test
    public void workModeShowsCompassTorchAndSettings() {
        // A non-empty vm name switches the activity to its work-mode layout, which has no grid,
        // hence the null lookup below.
        ShadowSystemProperties.override("persist.sys.vm.name", "cell1");
        ToolBoxActivity activity = start(null);
        assertNull(activity.findViewById(R.id.gridView));
        activity.findViewById(R.id.work_mode_item_flashlight).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlashLightActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("start_from_home", false));
        // Reset so that later tests do not start in work mode.
        ShadowSystemProperties.override("persist.sys.vm.name", "");
    }

    @Test
    public void permissionDialogEveryTwoDaysUntilAlwaysAllowThenUpdateCheck() {
        ShadowSystemProperties.override("debug.mzupdate.version", "99");
        start(null);
        // ShadowDialog tracks every dialog shown, the androidx permission dialog included; no
        // consent is stored yet, so the first start shows it.
        Dialog permission = ShadowDialog.getLatestDialog();
        assertTrue(permission.isShowing());

        // Shown again only after two days.
        start(null);
        // The clock has not moved, so the second start falls within the two days and the latest
        // dialog is still the first instance.
        assertSame(permission, ShadowDialog.getLatestDialog());

        ((androidx.appcompat.app.AlertDialog) permission).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work after the positive click run: consent is written to the shared
        // preferences and the update check shows its dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RuntimeEnvironment.getApplication()
                .getSharedPreferences("toolbox_shared_prefs", Context.MODE_PRIVATE)
                .getBoolean("toolbox_permission", false));
        // The update dialog is a platform android.app.AlertDialog, which ShadowAlertDialog tracks
        // apart from the androidx permission dialog.
        android.app.AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(update);
        assertTrue(update.isShowing());

        // With consent the next start checks at once and asks nothing.
        ShadowDialog.reset();
        start(null);
        shadowOf(Looper.getMainLooper()).idle();
        // After the reset, a latest dialog of the androidx type could only come from this start,
        // so its absence shows that no permission prompt was made.
        assertFalse(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowSystemProperties.override("debug.mzupdate.version", "");
    }

    @Test
    public void subActivityExtraRedirectsAndFinishes() {
        // The extra holds a fully qualified class name, which the activity opens in its own
        // package before finishing itself.
        Intent intent = new Intent().putExtra("subActivity", MirrorActivity.class.getName());
        ToolBoxActivity activity = start(intent);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ruiwei.rv.toolbox", started.getComponent().getPackageName());
        assertEquals(MirrorActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A screen that is not exported is not opened for the caller: the grid stays.
        activity = start(new Intent().putExtra("subActivity", WebViewActivity.class.getName()));
        // Null means the activity recorded no start of any kind.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
