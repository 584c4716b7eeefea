/*
 * Home screen of the tool box: it shows a grid of tools, and tapping one opens that tool's screen
 * and logs a click event. The setContentView override builds the grid on its first layout pass,
 * because only then is the grid's height known and can be split across the rows. onCreate shows a
 * dialog for a single network permission, at most once every two days until "always allow" is
 * saved, and only with that choice saved does it check for an app update. It may also forward to a
 * sub-screen named in the launching intent and then finish. Update results arrive through a
 * listener that holds this activity weakly, shows the result on the main thread and is stopped in
 * onDestroy.
 */
package com.meizu.flyme.toolbox.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.meizu.flyme.toolbox.heart.HeartActivity;
import com.meizu.flyme.toolbox.util.AnalyticsTracker;
import com.meizu.flyme.toolbox.util.DeviceUtils;
import com.meizu.flyme.toolbox.util.NavigationBarWrapper;
import com.meizu.flyme.toolbox.util.ProductRegionHelper;
import com.meizu.flyme.toolbox.util.StateFlags;
import com.meizu.flyme.toolbox.util.SystemBarUtils;
import com.meizu.flyme.toolbox.util.SystemUtils;
import com.meizu.flyme.toolbox.util.UsageShortcutInitializer;
import com.meizu.update.UpdateInfo;
import com.meizu.update.component.CheckListener;
import com.meizu.update.component.MzUpdatePlatform;
import com.ruiwei.rv.toolbox.R;

import flyme.support.v7.app.AlertDialog;
import flyme.support.v7.app.AppCompatActivity;
import flyme.support.v7.app.PermissionDialogBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ToolBoxActivity extends AppCompatActivity {

    //定义SharedPreferences
    private static final String TOOLBOX_PERMISSION = "toolbox_permission";
    /**
     * Preferences file that holds both the saved "always allow" choice and the time the permission
     * dialog was last shown.
     */
    private static final String TOOLBOX_SHARED_PREFS = "toolbox_shared_prefs";
    /**
     * Milliseconds since the epoch when the dialog was last shown; the default 0 makes the two-day
     * check in needReAllowPermission pass at once.
     */
    private static final String TOOLBOX_PERMISSION_LAST_TIME = "toolbox_permission_last_time";
    //最新权限弹窗显示的时间间隔
    private static final long TIME_DIS = TimeUnit.DAYS.toMillis(2);
    /**
     * Kept so onConfigurationChanged can dismiss a showing dialog and build it again.
     */
    private AlertDialog mPermissionDialog;
    private static final String START_FROM_HOME = "start_from_home";

    private static final String PAGE_NAME = "page_name";
    /**
     * Class name from the "subActivity" extra; when it is non-empty, onCreate forwards to that
     * screen and this one finishes.
     */
    private String mSubActivity = null;
    /**
     * Passed on to the sub-screen as "selected_tab"; it is -1 when the launching intent has no
     * such extra.
     */
    private int mSelectedTab = -1;
    private WeakCheckListener mWeakCheckListener = null;
    /**
     * Stays true until the first onStop, so onStart runs the shortcut setup only while this
     * instance has never been stopped.
     */
    private boolean mFirstStart = true;
    /**
     * Stays null until the grid's first global layout, which is why the click listener and
     * onDestroy check it.
     */
    private GridPanelAdapter mGridAdapter;
    private GridView mGridView;

    /**
     * The eight basic tools are always listed, in this fixed order. Heart and step entries carry
     * no class name, so the click listener picks them by icon id. The step entry needs the heart
     * condition, the pedometer package installed and a device that is not international.
     */
    private List<PanelItem> buildItems() {
        List<PanelItem> list = new ArrayList<>();
        list.add(new PanelItem(FlashLightActivity.class.getName(), R.drawable.ic_torch,
                R.string.torch, "click_torch"));
        list.add(new PanelItem(MirrorNewActivity.class.getName(), R.drawable.ic_mirror,
                R.string.mirror, "click_mirror"));
        list.add(new PanelItem(CompassActivity.class.getName(), R.drawable.ic_compass,
                R.string.compass, "click_compass"));
        list.add(new PanelItem(LevelActivity.class.getName(), R.drawable.ic_level,
                R.string.level, "click_level"));
        list.add(new PanelItem(RulerActivity.class.getName(), R.drawable.ic_ruler,
                R.string.ruler, "click_ruler"));
        list.add(new PanelItem(MagnifierActivity.class.getName(), R.drawable.ic_magnifier,
                R.string.magnifier, "click_magnifier"));
        list.add(new PanelItem(CoinVideoActivity.class.getName(), R.drawable.ic_random,
                R.string.random, "click_random"));
        list.add(new PanelItem(DecibelActivity.class.getName(), R.drawable.ic_decibel,
                R.string.decibel, "click_DBmeter"));

        if (DeviceUtils.isHbdFingerprint()) {
            // A null class name sends this entry to the icon-based branch of
            // mGridItemClickListener.
            list.add(new PanelItem(null, R.drawable.ic_heart,
                R.string.heart, "click_heart"));
            //add pedometer
            if (isAvailable(getApplicationContext(), "com.meizu.net.pedometer") && !DeviceUtils.isProductInternational()) { //是否已安装计步软件
                list.add(new PanelItem(null, R.drawable.ic_step,
                    R.string.step, "click_step"));
            }
        }

        return list;
    }

    /**
     * The activity is held only through a WeakReference, so a slow update check does not keep a
     * closed screen in memory. Results are posted to the main looper, so the update UI is shown on
     * the UI thread whatever thread calls onCheckEnd.
     */
    private static class WeakCheckListener implements CheckListener {
        private final WeakReference<Activity> mRefActivity;
        private boolean mStopUpdateCheck = false;
        private final Handler mUiHandler;

        public WeakCheckListener(Activity activity) {
            this.mRefActivity = new WeakReference<Activity>(activity);
            this.mUiHandler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void onCheckEnd(int status, final UpdateInfo info) {
            // Set by stopCheck, so a result that comes after onDestroy is dropped.
            if (this.mStopUpdateCheck) {
                return;
            }
            // Status 0 is taken as success; the activity must still exist and must not be
            // finishing.
            if (status == 0 && mRefActivity != null && mRefActivity.get() != null && !mRefActivity.get().isFinishing()) {
                if (info.mExistsUpdate) {
                    if (mUiHandler != null) {
                        mUiHandler.post(new Runnable() {
                            public void run() {
                                // The reference is read again when the post runs, because the
                                // activity may be gone between the post and the run.
                                Activity activity = WeakCheckListener.this.mRefActivity.get();
                                if (activity != null) {
                                    MzUpdatePlatform.displayUpdateInfo(activity, info);
                                }

                            }
                        });
                    }
                }
            }
        }

        /**
         * Besides blocking future results, this removes any display post still queued, so a result
         * posted just before onDestroy never shows.
         */
        public void stopCheck() {
            this.mStopUpdateCheck = true;
            if (mUiHandler != null) {
                mUiHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Cell heights follow a two-column layout, see setDisplayHeight. mCellHeight must be set
     * before the adapter is attached, because getView reads it.
     */
    private static class GridPanelAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<PanelItem> mData;
        private int mCellHeight;

        public GridPanelAdapter(List<PanelItem> items) {
            mData = items;
        }

        @Override
        public int getCount() {
            if (mData == null) {
                return 0;
            }
            return mData.size();
        }

        @Override
        public PanelItem getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The icon resource id doubles as the row id, so each item's icon must differ from the
            // others.
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (mInflater == null) {
                mInflater = LayoutInflater.from(parent.getContext());
            }
            convertView = mInflater.inflate(R.layout.grid_item, parent, false);
            ImageView img = convertView.findViewById(R.id.icon);
            TextView text = convertView.findViewById(R.id.text);

            PanelItem item = getItem(position);
            img.setImageResource(item.getIconResId());
            img.setImageTintList(ColorStateList.valueOf(convertView.getContext().getColor(R.color.color_ruiwei_light)));
            text.setText(item.getTitleResId());
            // A fixed height per cell makes the rows fill the grid's measured height.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.
                    MATCH_PARENT, mCellHeight);
            lp.gravity = Gravity.CENTER;

            convertView.setLayoutParams(lp);

            return convertView;
        }

        /**
         * Rows are the item count divided by two, rounded up. Spacing between rows is subtracted
         * before the height is shared out. Example: 10 items, height 1200, spacing 20 gives 5 rows
         * and (1200 - 4*20) / 5 = 224 per cell.
         */
        public void setDisplayHeight(int height, int verticalSpace) {
            int rowCount = (getCount() + 1) / 2;
            mCellHeight = (height - verticalSpace * (rowCount - 1)) / rowCount;
        }
    }

    /**
     * A null className marks an entry that the click listener starts by matching its icon id
     * instead of a component.
     */
    private class PanelItem {

        public PanelItem(String clzName, @DrawableRes int resId, @StringRes int nameId, @NonNull String eventName) {
            className = clzName;
            iconResId = resId;
            titleResId = nameId;
            this.eventName = eventName;
        }

        private String className;
        private String eventName;

        private int iconResId;
        private int titleResId;

        public String getClassName() {
            return className;
        }

        public String getEventName() {
            return eventName;
        }

        public int getIconResId() {
            return iconResId;
        }

        public long getId() {
            return iconResId;
        }

        public int getTitleResId() {
            return titleResId;
        }
    }

    /**
     * Items with a class name start as a component of this package. Heart opens HeartActivity, and
     * step sends the pedometer action with an extra naming the toolbox. For those two, exceptions
     * are swallowed, and usage is logged only after startActivity returns.
     */
    private AdapterView.OnItemClickListener mGridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mGridAdapter == null || mGridAdapter.getCount() == 0) {
                return;
            }

            PanelItem item = mGridAdapter.getItem(position);
            if (item != null && !TextUtils.isEmpty(item.getClassName())) {
                Intent intent = new Intent();
                intent.putExtra(START_FROM_HOME, true);
                intent.setComponent(new ComponentName(getPackageName(), item.getClassName()));
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startActivity(intent);
                // 统计更新
                buildUsageStats(item);
            } else if (item != null) {
                if (item.getIconResId() == R.drawable.ic_heart) {
                    try {
                        Intent intent = new Intent();
                        intent.setClass(ToolBoxActivity.this, HeartActivity.class);
                        intent.putExtra(START_FROM_HOME, true);
                        startActivity(intent);
                        buildUsageStats(item);
                    } catch (Exception e) {}
                }
                if (item.getIconResId() == R.drawable.ic_step) {
                    try {
                        Intent intent = new Intent();
                        intent.putExtra(START_FROM_HOME, true);
                        intent.setAction("com.meizu.net.pedometer.action_main_page");
                        intent.putExtra("heart_start_from", "com.meizu.flyme.toolbox");
                        intent.putExtra(START_FROM_HOME, true);
                        startActivity(intent);
                        buildUsageStats(item);
                    } catch (Exception e) {}
                }
            }
        }
    };

    /**
     * Logs the item's event name under page "page_main", the same page name the lifecycle tracking
     * uses.
     */
    public void buildUsageStats(PanelItem item) {
        AnalyticsTracker.getInstance(getApplicationContext()).onEvent(item.getEventName(), "page_main", null);
    }

    /**
     * A new listener replaces the field on each call. The callers are onCreate, when "always
     * allow" is saved, and the dialog callback, when the user picks it.
     */
    private void checkUpdate() {
        mWeakCheckListener = new WeakCheckListener(this);
        MzUpdatePlatform.checkUpdate(getApplicationContext(), mWeakCheckListener);
    }

    /**
     * 点击事件
     *
     * @param view 点击的控件
     */
    public void onClick(View view) {

        // Handles clicks on the views with these ids. Compass and flashlight log the same event
        // names as their grid entries, while settings logs nothing.
        switch (view.getId()) {

            case R.id.work_mode_item_compass:
                startActivity(new Intent(this, CompassActivity.class).putExtra(START_FROM_HOME, true));
                AnalyticsTracker.getInstance(getApplicationContext()).onEvent("click_compass", "page_main", null);
                break;

            case R.id.work_mode_item_flashlight:
                startActivity(new Intent(this, FlashLightActivity.class).putExtra(START_FROM_HOME, true));
                AnalyticsTracker.getInstance(getApplicationContext()).onEvent("click_torch", "page_main", null);
                break;

            case R.id.setting_img:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Dismissing and calling showPermissionDialog again builds the dialog for the new
        // configuration. showPermissionDialog then stores the current time again in place of the 0
        // written here.
        if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
            mPermissionDialog.dismiss();
            mPermissionDialog = null;
            //将最新权限的弹窗时间清零，强制弹一下窗
            final SharedPreferences sharedPreferences = getSharedPreferences(TOOLBOX_SHARED_PREFS, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(TOOLBOX_PERMISSION_LAST_TIME, 0);
            editor.apply();
            showPermissionDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calling super.setContentView skips the override below, so no grid lookup or adapter
        // setup happens for this layout.
        if (DeviceUtils.isMdmUser(this)) {
            super.setContentView(R.layout.activity_tool_box_large_work_mode);
        } else {
            // A 9:16 screen gets the normal layout and any other ratio gets the large one; both go
            // through the override, so both must contain R.id.gridView.
            if (SystemBarUtils.isScreenRatio9To16(getWindowManager())) {
                setContentView(R.layout.activity_tool_box);
            } else {
                setContentView(R.layout.activity_tool_box_large);
            }
        }

        Intent intent = getIntent();
        if (intent.hasExtra("subActivity")) {
            mSubActivity = intent.getStringExtra("subActivity");
        }

        NavigationBarWrapper.applyNavigationBarColor(this, Color.TRANSPARENT);

        mSelectedTab = intent.getIntExtra("selected_tab", -1);

        final boolean alwaysAllowPermit = isAlwayAllowPermission();
        // The dialog needs three things: no saved "always allow", at least two days since it was
        // last shown, and a product that is not international. When "always allow" is not saved
        // and the dialog is not due, neither the dialog nor the update check runs.
        if (!alwaysAllowPermit && needReAllowPermission() && !ProductRegionHelper.isProductInternational()) {
            showPermissionDialog();
        } else if (alwaysAllowPermit) { // 没有同意过权限时不检查更新
            checkUpdate();
        }

        // startSubActivity finishes this screen when it forwards; when it does not, the screen
        // stays.
        if (!TextUtils.isEmpty(mSubActivity)) {
            startSubActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Emptying the adapter's list and unhooking the click listener drops the references to
        // this activity. Stopping the update listener keeps an update dialog from opening after
        // destroy.
        StateFlags.reset();
        if (mGridAdapter != null) {
            mGridAdapter.mData.clear();
            mGridAdapter.mData = null;
        }
        if (mGridView != null) {
            mGridView.setOnItemClickListener(null);
            mGridItemClickListener = null;
            mGridView = null;
        }

        if (mWeakCheckListener != null) {
            mWeakCheckListener.stopCheck();
            mWeakCheckListener = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onPageStart in onStart under the same page name.
        AnalyticsTracker.getInstance(getApplicationContext()).onPageStop("page_main");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Context ctx = getApplicationContext();
        AnalyticsTracker.getInstance(ctx).onPageStart("page_main");

        // 只在 onStart 第一次显示时执行.
        if (mFirstStart) {
            UsageShortcutInitializer.start(ctx);
        }
    }

    @Override
    protected void onStop() {
        // Cleared before super.onStop, so later onStart calls on this instance skip the shortcut
        // setup.
        mFirstStart = false;
        super.onStop();
    }

    /**
     * Returns true when more than two days (172,800,000 ms) have passed since the last show.
     * Example: shown 3 days ago gives 259,200,000 > 172,800,000, so true; never shown gives
     * lastTime 0, so also true.
     */
    private boolean needReAllowPermission() {
        final SharedPreferences sharedPreferences = getSharedPreferences(TOOLBOX_SHARED_PREFS, Context.MODE_PRIVATE);
        final long lastTime = sharedPreferences.getLong(TOOLBOX_PERMISSION_LAST_TIME, 0);
        return (System.currentTimeMillis() - lastTime) > TIME_DIS;
    }

    /**
     * The adapter is built in the first global layout because the grid has no height before it.
     * The listener removes itself, so this runs once per layout set. The null check covers
     * onDestroy having cleared mGridView before layout.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);

        mGridView = findViewById(R.id.gridView);
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mGridView == null) {
                    return;
                }

                mGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                mGridAdapter = new GridPanelAdapter(buildItems());
                mGridAdapter.setDisplayHeight(mGridView.getHeight(), mGridView.getVerticalSpacing());
                mGridView.setAdapter(mGridAdapter);
                mGridView.setOnItemClickListener(mGridItemClickListener);
            }
        });
    }

    /**
     * Returns true only when getApplicationInfo finds the package; a NameNotFoundException is
     * printed and gives false.
     */
    private boolean isAvailable(Context c, String packageName) {
        final PackageManager packageManager = c.getPackageManager();//获取packagemanager
        try {
            // Only an installed package is found, not one that was removed with its data kept.
            packageManager.getApplicationInfo(packageName,
                0);//根据包名获取应用信息
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            System.out.print("Package not found : " + packageName);
        }
        return false;
    }

    /**
     * Defaults to false, so on a first launch only the dialog path can run.
     */
    private boolean isAlwayAllowPermission() {
        final SharedPreferences sharedPreferences = getSharedPreferences(TOOLBOX_SHARED_PREFS, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(TOOLBOX_PERMISSION, false);
    }

    private void setAlwayAllowPermission(boolean alwaysAllow) {
        final SharedPreferences sharedPreferences = getSharedPreferences(TOOLBOX_SHARED_PREFS, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(TOOLBOX_PERMISSION, alwaysAllow);
        editor.apply();
    }

    /**
     * Asks only for INTERNET. Only the always-allow choice starts the update check; any other
     * answer stores false. The show time is saved when the dialog opens, not when it is answered,
     * so the two-day window counts from display.
     */
    private void showPermissionDialog() {

        String[] permission = new String[]{
                Manifest.permission.INTERNET,
        };
        String[] permissionName = new String[]{
            getString(R.string.permission_net),
        };

        final PermissionDialogBuilder builder = new PermissionDialogBuilder(this, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);
        builder.setAppName(getString(com.meizu.media.R.string.app_name));
        builder.setPermission(permission, permissionName);
        builder.setOnPermissionListener(new PermissionDialogBuilder.OnPermissionClickListener() {
            @Override
            public void onPermissionClick(DialogInterface dialog, boolean allow, boolean alwaysAllow) {
                AnalyticsTracker.getInstance(getApplicationContext());
                if (alwaysAllow) {
                    setAlwayAllowPermission(true);
                    checkUpdate();
                } else {
                    setAlwayAllowPermission(false);
                }
            }
        });

        // The dialog switches to its dark style when night mode is on.
        if (SystemUtils.isNightModeEnabled(getApplicationContext())) {
            builder.setDark(true);
        }
        builder.setCustomNegativeButtonText(getString(R.string.mz_permission_deny));
        mPermissionDialog = builder.create();
        mPermissionDialog.show();

        // 保存弹窗最新时间
        final SharedPreferences sharedPreferences = getSharedPreferences(TOOLBOX_SHARED_PREFS, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(TOOLBOX_PERMISSION_LAST_TIME, System.currentTimeMillis());
        editor.apply();
    }

    private void startSubActivity() {
        // Also guards the case where the screen is already finishing, since this runs at the end
        // of onCreate.
        if (TextUtils.isEmpty(mSubActivity) || isFinishing()) {
            return;
        }

        final Intent intent = new Intent();
        // Passes on the tab chosen by the launching intent, -1 when none was given.
        intent.putExtra("selected_tab", mSelectedTab);
        intent.setComponent(new ComponentName("com.ruiwei.rv.toolbox", mSubActivity));
        // Any app may start this screen, so it redirects only to screens that are exported anyway.
        try {
            if (!getPackageManager().getActivityInfo(intent.getComponent(), 0).exported) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A class that does not exist in this package returns here without finishing, so the
            // tool box stays open.
            return;
        }
        startActivity(intent);

        // Finishing after the start means Back from the sub-screen does not return here.
        finish();
    }
}
