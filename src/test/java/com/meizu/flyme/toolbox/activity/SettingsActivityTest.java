/*
 * Tests SettingsActivity's preference screen and what it starts. Tapping a shortcut switch and
 * stopping the screen sends a batch to ShortCutService, which pins the shortcut. The check-update
 * row depends on overridden system properties and a consent flag kept in shared preferences. The
 * privacy-policy row opens WebViewActivity, whose WebViewClient is called directly with hand-made
 * requests and errors. Rows are tapped through the ListView, so clicks take the same path as a
 * user's. Tests that override a property set it back to "" at their end, and a shared reset runs
 * before each test.
 */
package com.meizu.flyme.toolbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;

import com.meizu.flyme.toolbox.util.shortcut.ShortCutService;
import com.meizu.flyme.toolbox.util.shortcut.ShortcutItem;
import com.meizu.flyme.toolbox.util.shortcut.ShortcutProvider;
import com.ruiwei.rv.toolbox.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Compared exactly with the WebView's last loaded URL, and used as the failing main-frame
     * request's URL.
     */
    private static final String PRIVACY_URL = "file:////android_asset/privacy_policy.html";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetDeviceFacts() throws Exception {
        ToolBoxActivityTest.clearDeviceFacts();
    }

    private static PreferenceFragment fragment(SettingsActivity activity) {
        // A framework PreferenceFragment, so it is found through getFragmentManager, not the
        // support fragment manager.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.base_content);
    }

    /** Taps the row of the preference with this key, as a user would. */
    private static Preference click(SettingsActivity activity, String key) {
        ListView list = activity.findViewById(android.R.id.list);
        // Scans every adapter position, categories included, and skips anything that is not a
        // Preference with this key. It throws if the row is absent, for example a row the screen
        // leaves out.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // A null view is accepted here; the click still reaches the list's item listener,
                // which hands it to the preference.
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                return (Preference) item;
            }
        }
        throw new AssertionError("no row " + key);
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void switchOnAndStopPinsTheShortcut() throws Exception {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SwitchPreference torch = (SwitchPreference) click(controller.get(), "torch");
        assertTrue(torch.isChecked());
        // The batch is only handed to the service once the screen stops, so its intent is read
        // after pause and stop.
        controller.pause().stop();

        Intent batch = shadowOf(app).getNextStartedService();
        assertEquals(ShortCutService.class.getName(), batch.getComponent().getClassName());
        ServiceController<ShortCutService> service = Robolectric.buildService(ShortCutService.class, batch)
                .create().startCommand(0, 1);
        // Waits up to 100 × 20 ms, about 2 s, for the service to stop itself, which ends the
        // batch; the pinned list is read only after that.
        for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(20);
        }
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("torch", pinned.get(0).getId());
        assertEquals(FlashLightActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());

        // Reopened, the switch shows the pinned shortcut.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Only torch was pinned, so the reopened screen shows torch on and compass off.
        assertTrue(((SwitchPreference) fragment(again).findPreference("torch")).isChecked());
        assertFalse(((SwitchPreference) fragment(again).findPreference("compass")).isChecked());
    }

    @Test
    public void workModeHasNoUpdateRowAndReturnsToTheScreen() {
        // With this property set, the update row is absent; it is checked again after a full stop,
        // restart and resume cycle.
        ShadowSystemProperties.override("persist.sys.vm.name", "cell1");
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertNull(fragment(controller.get()).findPreference("settings_check_update"));

        controller.pause().stop().restart().start().resume();
        assertNull(fragment(controller.get()).findPreference("settings_check_update"));
        ShadowSystemProperties.override("persist.sys.vm.name", "");
    }

    @Test
    public void checkUpdateShowsTheOfferedUpdate() {
        // Consent is stored beforehand, so this click skips the consent dialog seen in the next
        // test.
        app.getSharedPreferences("toolbox_shared_prefs", 0).edit().putBoolean("toolbox_permission", true).commit();
        ShadowSystemProperties.override("debug.mzupdate.version", "2");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference update = click(activity, "settings_check_update");
        // Right after the click the summary shows the fetching text; the result is posted, and
        // idleFor(0) runs it.
        assertEquals(activity.getString(R.string.settings_category_check_update_get), update.getSummary());
        idleFor(0);
        assertEquals(activity.getString(R.string.settings_category_check_update_have_new), update.getSummary());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowSystemProperties.override("debug.mzupdate.version", "");
    }

    @Test
    public void checkUpdateAsksConsentFirstThenShowsNewest() throws Exception {
        ShadowSystemProperties.override("debug.mzupdate.version", "1");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference update = click(activity, "settings_check_update");
        // Without stored consent, the click first shows an appcompat AlertDialog, and its positive
        // button lets the check continue.
        Dialog permission = ShadowDialog.getLatestDialog();
        assertTrue(permission.isShowing());

        ((androidx.appcompat.app.AlertDialog) permission).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals(activity.getString(R.string.settings_category_check_update_newest), update.getSummary());
        // ShadowAlertDialog only tracks framework alert dialogs, so null means no update dialog
        // followed the appcompat consent dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // After 3 s the summary shows the installed version again.
        idleFor(3000);
        assertEquals(activity.getString(R.string.settings_category_check_update_summary)
                + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, update.getSummary().toString());
        ShadowSystemProperties.override("debug.mzupdate.version", "");
    }

    private WebViewActivity openPrivacyPolicy() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, "settings_privacy_policy");
        // The started intent is only recorded, so the WebViewActivity is built from it by hand.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void privacyPolicyLoadsTheAssetPage() throws Exception {
        WebViewActivity activity = openPrivacyPolicy();
        assertEquals(activity.getString(R.string.settings_category_privacy_policy), activity.getTitle());
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(PRIVACY_URL, shadowOf(webView).getLastLoadedUrl());
        // Throws if the asset is missing, so this confirms the loaded page exists.
        activity.getAssets().open("privacy_policy.html").close();

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // A minimal request for calling the client directly; only the URL and the main-frame flag
        // vary between calls.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void loadErrorShowsEmptyViewAndTapReloads() {
        WebViewActivity activity = openPrivacyPolicy();
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        // The same error is passed for both the sub-resource and the main-frame failure, so only
        // the request decides the outcome.
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_FAILED"; }
        };
        View empty = activity.findViewById(R.id.empty);
        // A failed image leaves the page shown.
        shadow.getWebViewClient().onReceivedError(webView, request("file:///android_asset/logo.png", false), error);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // A main-frame failure swaps the page for the empty view.
        shadow.getWebViewClient().onReceivedError(webView, request(PRIVACY_URL, true), error);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());

        empty.performClick();
        // Tapping the empty view reloads the page exactly once.
        assertEquals(1, shadow.getReloadInvocations());
    }

    @Test
    public void mailtoLinkWithNoMailAppKeepsThePage() {
        WebViewActivity activity = openPrivacyPolicy();
        WebView webView = activity.findViewById(R.id.webview);
        // With activity checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, so this test has no mail app to handle the link.
        shadowOf(app).checkActivities(true);
        assertTrue(shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, request("mailto:privacy@example.com", true)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shortcutItemSurvivesAParcelRoundTrip() {
        ShortcutItem item = new ShortcutProvider(app).createShortcutItem("ruler");
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinds to the start before reading; otherwise reading would begin after the written
        // data.
        parcel.setDataPosition(0);
        ShortcutItem back = ShortcutItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(item.id, back.id);
        assertEquals(item.title, back.title);
        assertEquals(item.iconRes, back.iconRes);
        // The restored item still builds an ACTION_MAIN intent for RulerActivity in this app's
        // package.
        Intent intent = back.createIntent(app);
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertEquals(RulerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(app.getPackageName(), intent.getComponent().getPackageName());
    }
}
