/*
 * Hosts the settings screen: switches that add or remove tool shortcuts, an update-check entry and
 * a privacy-policy link. On each resume the shortcut switches are rebound from ShortcutProvider.
 * Each switch records in its extras whether it has been toggled an odd number of times, and onStop
 * gathers the toggled switches into add and remove lists and applies them in one call. An update
 * check needs a stored network-use consent, which a dialog asks for. It reports through
 * UpdateCheckListener, whose runnables write the update summary and post to the handler to restore
 * the version summary.
 */
package com.meizu.flyme.toolbox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.meizu.flyme.toolbox.activity.WebViewActivity;
import com.meizu.flyme.toolbox.util.AnalyticsTracker;
import com.meizu.flyme.toolbox.util.DeviceUtils;
import com.meizu.flyme.toolbox.util.SystemUtils;
import com.meizu.flyme.toolbox.util.shortcut.ShortcutItem;
import com.meizu.flyme.toolbox.util.shortcut.ShortcutProvider;
import com.meizu.flyme.toolbox.widget.ToolBoxSwitchPreference;
import com.meizu.update.component.MzUpdatePlatform;
import com.ruiwei.rv.toolbox.R;

import flyme.support.v7.app.AlertDialog;
import flyme.support.v7.app.PermissionDialogBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    /**
     * Keys that onPreferenceTreeClick matches against to recognise clicks.
     */
    public static String checkUpdateKey;
    public static String privacyPolicyKey;
    /**
     * A SummaryHandler created in onCreate; the update runnables send it message 0 to put the
     * version summary back.
     */
    Handler handler;
    private AlertDialog permissionDialog;
    private ShortcutProvider shortcutManager;
    private ArrayList<ToolBoxSwitchPreference> shortcutPreferences;
    private Preference updatePreference;

    static {
        SettingsFragment.checkUpdateKey = "settings_check_update";
        SettingsFragment.privacyPolicyKey = "settings_privacy_policy";
    }

    /**
     * UpdateCheckListener calls this before posting UI work, so nothing is posted once the
     * activity is gone.
     */
    final boolean isActivityAlive() {
        return this.getActivity() != null && !this.getActivity().isDestroyed() && !this.getActivity().isFinishing();
    }

    /**
     * Reads the consent saved by savePermissionState. It defaults to false, so the dialog keeps
     * appearing until the user picks always-allow.
     */
    private boolean hasPermissionAccepted() {
        return this.getActivity().getSharedPreferences("toolbox_shared_prefs", Context.MODE_PRIVATE).getBoolean("toolbox_permission", false);
    }

    /**
     * Acts only on switches whose status_changed flag is set: checked ones go to the add list and
     * unchecked ones to the remove list. The provider is called only if either list is non-empty.
     * For example, turning torch on and then off flips its flag twice back to false, so nothing is
     * sent for torch.
     */
    private void saveShortcutChanges() {
        if (this.shortcutPreferences != null) {
            ArrayList<ShortcutItem> addList = new ArrayList<>();
            ArrayList<ShortcutItem> removeList = new ArrayList<>();
            for (Preference preference : shortcutPreferences) {
                ToolBoxSwitchPreference toolBoxSwitchPreference = (ToolBoxSwitchPreference) preference;
                if (toolBoxSwitchPreference.getExtras().getBoolean("status_changed")) {
                    ShortcutItem shortcutItem = toolBoxSwitchPreference.getExtras().getParcelable("shortcut");
                    // A switch that has no stored item is skipped.
                    if (shortcutItem != null) {
                        if (toolBoxSwitchPreference.isChecked()) {
                            addList.add(shortcutItem);
                        } else {
                            removeList.add(shortcutItem);
                        }
                    }
                }
            }
            if (!addList.isEmpty() || !removeList.isEmpty()) {
                this.shortcutManager.operateShortcutList(addList, removeList);
            }
        }
    }

    /**
     * Only always-allow stores consent and starts a manual check. Any other answer stores false,
     * so the dialog returns on the next click.
     */
    private void showPermissionDialog() {
        String[] permissions = {"android.permission.INTERNET"};
        String[] permissionNames = {this.getString(R.string.permission_net)};
        PermissionDialogBuilder permissionDialogBuilder = new PermissionDialogBuilder(this.getActivity(), R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);
        permissionDialogBuilder.setAppName(this.getString(R.string.mz_permission_use_info));
        permissionDialogBuilder.setPermission(permissions, permissionNames);
        permissionDialogBuilder.setOnPermissionListener(new PermissionDialogBuilder.OnPermissionClickListener() {
            @Override
            public void onPermissionClick(DialogInterface dialog, boolean allow, boolean alwaysAllow) {
                AnalyticsTracker.getInstance(getActivity().getApplicationContext());
                if (alwaysAllow) {
                    SettingsFragment.this.savePermissionState(true);
                    checkForUpdate(true);
                } else {
                    savePermissionState(false);
                }
            }
        });
        if (SystemUtils.isNightModeEnabled(this.getActivity().getApplicationContext())) {
            permissionDialogBuilder.setDark(true);
        }
        permissionDialogBuilder.setCustomNegativeButtonText(this.getString(R.string.mz_permission_deny));
        (this.permissionDialog = permissionDialogBuilder.create()).show();
    }

    /**
     * A visible permission dialog is dismissed and rebuilt, which re-reads night mode for the new
     * configuration.
     */
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.permissionDialog != null && this.permissionDialog.isShowing()) {
            this.permissionDialog.dismiss();
            this.showPermissionDialog();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addPreferencesFromResource(R.xml.settings_preference);
        // The handler holds the activity only weakly.
        this.handler = new SummaryHandler(this.getActivity());
    }

    /**
     * Flips status_changed on every change instead of comparing values, so the flag ends true only
     * after an odd number of toggles since the last bind. Returning true lets the switch keep its
     * new value.
     */
    public boolean onPreferenceChange(Preference preference, Object value) {
        boolean changed = preference.getExtras().getBoolean("status_changed");
        preference.getExtras().putBoolean("status_changed", !changed);
        return  true;
    }

    /**
     * An update click needs stored consent first. The privacy-policy entry opens a bundled asset
     * page. The super call runs for every click.
     */
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (SettingsFragment.checkUpdateKey.equals(preference.getKey())) {
            if (this.hasPermissionAccepted()) {
                this.checkForUpdate(true);
            } else {
                this.showPermissionDialog();
            }
        } else if (SettingsFragment.privacyPolicyKey.equals(preference.getKey())) {
            WebViewActivity.openUrl(this.getContext(), this.getString(R.string.settings_category_privacy_policy), "file:////android_asset/privacy_policy.html");
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * The provider and both preference setups are rebuilt on each resume, and binding resets every
     * status_changed flag to false.
     */
    public void onResume() {
        super.onResume();
        this.shortcutManager = new ShortcutProvider(this.getActivity());
        this.initShortcutPreferences();
        this.initUpdatePreference();
    }

    public void onStop() {
        super.onStop();
        this.saveShortcutChanges();
    }

    /**
     * For MDM users every switch except torch and compass is removed. heart is also removed when
     * DeviceUtils.isHbdFingerprint() is false. A switch removed on an earlier resume is no longer
     * found, and addShortcutPreference skips null.
     */
    private void initShortcutPreferences() {
        this.shortcutPreferences = new ArrayList<>();
        boolean mdmUser = DeviceUtils.isMdmUser(this.getContext());
        PreferenceGroup preferenceGroup = (PreferenceGroup) this.findPreference("category");
        addShortcutPreference(preferenceGroup, (ToolBoxSwitchPreference) this.findPreference("magnifier"), "magnifier", mdmUser);
        addShortcutPreference(preferenceGroup, (ToolBoxSwitchPreference) this.findPreference("torch"), "torch", false);
        addShortcutPreference(preferenceGroup, (ToolBoxSwitchPreference) this.findPreference("compass"), "compass", false);
        addShortcutPreference(preferenceGroup, (ToolBoxSwitchPreference) this.findPreference("level"), "level", mdmUser);
        addShortcutPreference(preferenceGroup, (ToolBoxSwitchPreference) this.findPreference("mirror"), "mirror", mdmUser);
        addShortcutPreference(preferenceGroup, (ToolBoxSwitchPreference) this.findPreference("ruler"), "ruler", mdmUser);
        addShortcutPreference(preferenceGroup, (ToolBoxSwitchPreference) this.findPreference("random"), "random", mdmUser);
        addShortcutPreference(preferenceGroup, (ToolBoxSwitchPreference) this.findPreference("decibel"), "decibel", mdmUser);
        addShortcutPreference(preferenceGroup, (ToolBoxSwitchPreference) this.findPreference("heart"), "heart", (mdmUser || !DeviceUtils.isHbdFingerprint()));
    }

    /**
     * Sets the summary to the summary string plus a fixed version suffix, then takes the entry out
     * for MDM users.
     */
    private void initUpdatePreference() {
        final boolean mdmUser = DeviceUtils.isMdmUser(this.getContext());
        PreferenceGroup preferenceGroup = (PreferenceGroup) this.findPreference("category_other");
        // The reference is kept even if the preference is removed below, and both summary setters
        // still write to it. A later resume no longer finds the removed preference.
        this.updatePreference = this.findPreference(SettingsFragment.checkUpdateKey);
        this.setUpdateSummaryText(this.getActivity().getString(R.string.settings_category_check_update_summary) + "11.0.10_u");
        if (mdmUser && this.updatePreference != null) {
            preferenceGroup.removePreference(this.updatePreference);
        }
    }

    /**
     * The checked state comes from whether the provider already has the shortcut. The item is
     * stored in extras for saveShortcutChanges, and the change flag starts false.
     */
    private void bindShortcutPreference(ToolBoxSwitchPreference toolBoxSwitchPreference, String key) {
        ShortcutItem shortcutItem = this.shortcutManager.createShortcutItem(key);
        toolBoxSwitchPreference.setChecked(this.shortcutManager.hasShortcut(shortcutItem));
        toolBoxSwitchPreference.getExtras().putParcelable("shortcut", shortcutItem);
        toolBoxSwitchPreference.getExtras().putBoolean("status_changed", false);
        toolBoxSwitchPreference.setOnPreferenceChangeListener(this);
    }

    /**
     * A null group or null preference makes this a no-op. When remove is set, the switch is taken
     * out of the group and never joins shortcutPreferences, so onStop ignores it.
     */
    private void addShortcutPreference(PreferenceGroup preferenceGroup, ToolBoxSwitchPreference toolBoxSwitchPreference, String key, boolean remove) {
        if (preferenceGroup != null && toolBoxSwitchPreference != null) {
            if (remove) {
                preferenceGroup.removePreference(toolBoxSwitchPreference);
                return;
            }
            this.bindShortcutPreference(toolBoxSwitchPreference, key);
            this.shortcutPreferences.add(toolBoxSwitchPreference);
        }
    }

    /**
     * Package-private so the update runnables can show result strings; it does nothing when no
     * update preference was found.
     */
    void setUpdateSummary(int resId) {
        if (this.updatePreference != null) {
            this.updatePreference.setSummary(resId);
        }
    }

    private void setUpdateSummaryText(String summary) {
        if (this.updatePreference != null) {
            this.updatePreference.setSummary(summary);
        }
    }

    /**
     * Shows the checking string first, and the listener's runnables replace it later. The manual
     * flag travels only in the listener, where it decides the summary timing; the platform call is
     * checkUpdateManual in both cases.
     */
    private void checkForUpdate(boolean manual) {
        this.setUpdateSummary(R.string.settings_category_check_update_get);
        UpdateCheckListener listener = new UpdateCheckListener(this, manual);
        MzUpdatePlatform.checkUpdateManual(this.getActivity(), listener);
    }

    private void savePermissionState(boolean allowed) {
        SharedPreferences.Editor edit = this.getActivity().getSharedPreferences("toolbox_shared_prefs", Context.MODE_PRIVATE).edit();
        edit.putBoolean("toolbox_permission", allowed);
        edit.apply();
    }



    /**
     * Restores the version summary only while the weakly held activity is alive. Message contents
     * are ignored, so any message triggers this. As an inner class it writes through the enclosing
     * fragment.
     */
    @SuppressLint("HandlerLeak")
    private class SummaryHandler extends Handler {
        WeakReference<Activity> activityRef;

        SummaryHandler(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public void handleMessage(Message message) {
            super.handleMessage(message);
            Activity activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                SettingsFragment.this.setUpdateSummaryText(activity.getString(R.string.settings_category_check_update_summary) + "11.0.10_u");
            }
        }

    }

}
