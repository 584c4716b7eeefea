/*
 * Drives a flashlight screen with three outputs: a torch whose brightness comes from a level view,
 * an SOS blinker, and, where DeviceUtils reports support, a flash-lamp effect opened through
 * MeizuCameraProxy and driven by reflection. Level changes from the view are queued on a
 * background HandlerThread served by FlashHandler, where they may block while an SOS thread winds
 * down. TorchController callbacks become TorchHandle messages that update the buttons on the
 * thread that created it. The field mMode is the shared state: the UI thread, the level thread and
 * SosThread all read it, and SOS blinking stops once anything sets it away from MODE_SOS. A
 * reference-counted partial wake lock, guarded by the WAKE_LOCK monitor, keeps the CPU running
 * during SOS and the lamp effect, and an ongoing notification is posted on pause while the light
 * is on and cancelled on resume.
 */
package com.meizu.flyme.toolbox.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;

import com.meizu.flyme.toolbox.util.AnalyticsTracker;
import com.meizu.flyme.toolbox.util.CameraErrorDialogs;
import com.meizu.flyme.toolbox.util.SystemUtils;
import com.meizu.flyme.toolbox.util.MeizuCameraProxy;
import com.meizu.flyme.toolbox.util.PermissionRequester;
import com.meizu.flyme.toolbox.util.Reflector;
import com.meizu.flyme.toolbox.util.DeviceUtils;
import com.meizu.flyme.toolbox.util.SystemBarUtils;
import com.meizu.flyme.toolbox.util.TorchController;
import com.meizu.flyme.toolbox.widget.FlashLightView;
import com.meizu.flyme.toolbox.widget.ToggleImageButton;
import com.ruiwei.rv.toolbox.R;

import flyme.support.v7.app.AlertDialog;

import java.lang.ref.WeakReference;

public class FlashLightActivity extends FuncBaseActivity implements FlashLightView.OnLevelChangeListener {
    protected static final String TAG = "FlashLightActivity";
    public static final String MZ_ACTION_CELL_SWITCHING = "flyme.intent.action.cell_switching";
    private static final String ACTION_USER_SWITCHED = "android.intent.action.USER_SWITCHED";
    public static final String EXTRA_USER_HANDLE = "android.intent.extra.user_handle";
    private static final String INTENT_ACTION = "com.meizu.flyme.toolbox";

    /**
     * Preferences key under which pause stores the view's current level.
     */
    private static final String FLASH_LEVEL = "flash_level";
    /**
     * Length in milliseconds of each on step and each off step of an S blink; when
     * isMeizuDeviceFlag is true, twice this (400 ms) is used.
     */
    private static final long S_TIME = 200L;
    /**
     * Length in milliseconds of each on step and each off step of an O blink, so one S-then-O
     * cycle lasts about 3 × (200 + 200) + 3 × (1000 + 1000) = 7200 ms, or 8400 ms with the doubled
     * S step.
     */
    private static final long O_TIME = 1000L;
    /**
     * Divisor that turns the step 1 to 3 from getTorchLevelByViewLevel into a fraction of full
     * brightness.
     */
    private static final float FLASH_LEVEL_AMOUNT = 3f;
    /**
     * Monitor for every read and write of wakeLock, which is reached from the UI thread, the level
     * thread and camera callbacks.
     */
    private static final Object WAKE_LOCK = new Object();

    /**
     * Mode before anything has been switched; resume treats it as a first start, and pause posts
     * no notification for it.
     */
    private static final int MODE_DEFAULT = -1;
    private static final int MODE_CLOSE = 0; //普通模式
    private static final int MODE_TORCH = 1; //手电筒模式
    private static final int MODE_SOS = 2; //SOS模式

    /**
     * What codes handled by TorchHandle; only FLASH_MSG_LEVEL_RECEIVE goes to FlashHandler
     * instead.
     */
    private static final int TORCH_OPENED = 10;
    private static final int TORCH_CLOSED = 11;

    private static final int TORCH_MODE_OPEN = 22;
    private static final int TORCH_MODE_CLOSE = 23;

    private static final int SOS_OPENED = 15;
    private static final int SOS_CLOSED = 12;

    private static final int MSG_RESUME = 18;
    private static final int MSG_PAUSE = 19;
    private static final int MSG_FINISH = 99;
    private static final int CAMERA_UNAVAILABLE = 21;
    private static final int CAMERA_AVAILABLE = 20;
    private static final int MSG_CONCERT_BUTTON_CHECK = 17;
    private static final int MSG_DISCONNECT = 102;

    private static final int PERMISSIONS_REQUEST_CODE = 11;
    //闪光灯等级发送更新延时处理
    private static final int CANCEL = 16;
    private static final int FLASH_MSG_LEVEL_RECEIVE = 1;

    /**
     * View levels used by FlashLightView: -1 means the torch is off and 0 to 2 are rising
     * brightness steps.
     */
    private static final int FLASH_CLOSE_LEVEL = -1;
    private static final int FLASH_LOW_LEVEL = 0;
    private static final int FLASH_MIDDLE_LEVEL = 1;
    private static final int FLASH_HIGH_LEVEL = 2;

    /**
     * Result of TorchController.isTorchSupported, handed to the view through setLevelEnable in
     * init.
     */
    private boolean mIsSupportFlashLevel = false;
    private FlashLightView mSwitchBtn;
    private ToggleImageButton mSosBtn;
    private TorchHandle mTorchHandle;
    /**
     * Read by all threads; SosThread keeps blinking only while this is MODE_SOS, so setting any
     * other mode is how SOS is stopped.
     */
    private int mMode = MODE_DEFAULT;
    private boolean mCloseAll = false;
    /**
     * Set while the torch is switched from torch mode to SOS, so the torchOff callback that
     * follows leaves mMode at MODE_SOS; the SOS_OPENED message clears it.
     */
    private boolean mIsNeedOpenSos = false;
    private ToggleImageButton mConcertButton;
    private boolean mSupportFlashLamp = false;
    private int mOwnerMode;
    /**
     * Camera object from MeizuCameraProxy used only for the lamp effect; it is non-null while the
     * effect is open.
     */
    private Object meizuCamera;
    private Context mContext;
    private HandlerThread mFlashHandlerThread;
    private Handler mFlashHandler;
    private PermissionRequester mPermissionHelper;
    /**
     * True from creation until resume has opened the torch once; the camera-use listener in
     * openTorch sets it to whether the camera was found in use.
     */
    private boolean mIsFirstStart = false;
    private final String[] mPermissions = new String[]{Manifest.permission.CAMERA};
    private TorchController mTorchController;
    private AlertDialog mCameraErrorDialog;
    /**
     * Background thread running the SOS blink loop; it is kept while alive so showSos does not
     * start a second one.
     */
    private SosThread mSosThread;

    /**
     * Runs onLevelReceived on the FlashHandlerThread looper, so the joins and sleeps done there do
     * not hold up the UI thread; the weak reference lets a destroyed activity be collected while
     * messages are still queued.
     */
    private static class FlashHandler extends Handler {
        WeakReference<FlashLightActivity> weakReference;

        FlashHandler(FlashLightActivity activity, Looper looper) {
            super(looper);
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FlashLightActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            if (msg.what == FLASH_MSG_LEVEL_RECEIVE) {
                // The level was boxed into an Integer by onLevelChanged.
                int level = (Integer) msg.obj;
                activity.onLevelReceived(level);
            }
        }
    }

    /**
     * Creates the lock on first use and adds one count per call, with no timeout; because it is
     * reference counted, each acquire has to be matched by a releaseWakeLock call before the lock
     * is really freed.
     */
    private void acquireWakeLock() {
        synchronized (WAKE_LOCK) {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
                wakeLock.setReferenceCounted(true);
            }
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }
    }

    /**
     * Releases the wake lock and switches the effect off through the reflected setFlashlightMode
     * call, then releases and clears meizuCamera in the finally block even if that call throws, so
     * openFlashLamp can open a fresh camera next time.
     */
    private void closeFlashLamp() {
        try {
            if (meizuCamera != null) {
                releaseWakeLock();
                Reflector.forInstance(meizuCamera).invoke("setFlashlightMode", 0x6, 0, 0);
            }
        } catch (Exception e){

        } finally {
            try {
                if (meizuCamera != null) {
                    MeizuCameraProxy.release(meizuCamera);
                    meizuCamera = null;
                }
            } catch (Exception exception) {

            }

        }

    }

    /**
     * Maps a view level to a brightness fraction: 0 gives 1/3 ≈ 0.33, 1 gives 2/3 ≈ 0.67, and 2 or
     * any other value, FLASH_CLOSE_LEVEL included, gives 3/3 = 1.0.
     */
    private float getLevelPercent(int level) {
        return getTorchLevelByViewLevel(level) / FLASH_LEVEL_AMOUNT;
    }

    //闪光灯等级分段
    private int getTorchLevelByViewLevel(int level) {
        switch (level) {
            case FLASH_LOW_LEVEL:
                return 1;
            case FLASH_MIDDLE_LEVEL:
                return 2;
            default:
                return 3;
        }
    }

    /**
     * Has to run after the switch, SOS and lamp views are found, because it configures them at
     * once; it also creates mFlashHandler, which onLevelChanged sends to.
     */
    private void init() {
        mPermissionHelper = new PermissionRequester();
        mPermissionHelper.setTitle(getString(R.string.permission_request_title, getString(R.string.permission_camera)));
        mPermissionHelper.setMessage(getString(R.string.permission_message, getString(R.string.torch)));
        WeakReference<FlashLightActivity> weakReference = new WeakReference<>(FlashLightActivity.this);
        // TorchHandle is built without a Looper argument, so it handles messages on the thread
        // running init, which is the UI thread when called from onChildCreate.
        mTorchHandle = new TorchHandle(weakReference);
        mTorchController = new TorchController(this);
        mIsSupportFlashLevel = mTorchController.isTorchSupported();
        mSwitchBtn.setLevelEnable(mIsSupportFlashLevel);
        // These callbacks only post to TorchHandle or use runOnUiThread before touching views,
        // because the buttons belong to the UI thread.
        mTorchController.setTorchListener(new TorchController.TorchStateListener() {
            @Override
            public void onCameraAndTorchModeAvailable(boolean enable) {
                mTorchHandle.sendEmptyMessage(enable ? CAMERA_AVAILABLE : CAMERA_UNAVAILABLE);
            }

            @Override
            public void torchOn() {
                setMode(MODE_TORCH);
                mTorchHandle.sendEmptyMessage(TORCH_OPENED);
            }

            @Override
            public void torchOff() {
                if (!mIsNeedOpenSos) {
                    setMode(MODE_CLOSE);
                }
                mTorchHandle.sendEmptyMessage(TORCH_CLOSED);
            }

            @Override
            public void onTorchChange(boolean isOpen) {
                // Reacts only when the torch goes off while this screen thinks it is lit; the UI
                // work below resets the switch, the SOS button and the notification together.
                if (!isOpen && (mMode == MODE_TORCH || mMode == MODE_SOS)) {
                    setMode(MODE_CLOSE);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeTorch();
                            mSosBtn.setChecked(false);
                            mSwitchBtn.setCurrentLevel(FLASH_CLOSE_LEVEL);
                            showNotification(false);
                        }
                    });
                }
            }

            @Override
            public void onTorchModeChanged(boolean isOpen) {
                // Skipped during SOS, where the blink loop itself turns the torch on and off at
                // every step and would otherwise flip the switch view back and forth.
                if (mMode != MODE_SOS) {
                    mTorchHandle.sendEmptyMessage(isOpen ? TORCH_MODE_OPEN : TORCH_MODE_CLOSE);
                }

            }
        });
        mSupportFlashLamp = DeviceUtils.isSupportFlashLampEffects();
        if (mSupportFlashLamp && mConcertButton != null) {
            mConcertButton.setVisibility(View.VISIBLE);
            mConcertButton.setOnCheckedChangeListener(new ToggleImageButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(ToggleImageButton btn, boolean isChecked, boolean fromUser) {
                    // Checking the lamp button first shuts the torch and SOS down and makes
                    // TorchController release its camera, so the camera opened by openFlashLamp is
                    // the only one in use.
                    if (isChecked) {
                        mSwitchBtn.setCurrentLevel(FLASH_CLOSE_LEVEL);
                        mSosBtn.setChecked(false);
                        mCloseAll = true;
                        setMode(MODE_CLOSE);
                        closeTorch();
                        mTorchController.releaseCamera(true);
                        openFlashLamp();
                    } else {
                        closeFlashLamp();
                    }
                }
            });
        }
        // Registers mReceiver for user-switch and cell-switching broadcasts; stopService
        // unregisters it.
        startService();
        IntentFilter filter = new IntentFilter(INTENT_ACTION);
        registerReceiver(mServiceReceiver, filter);
        // When the navigation bar is hidden, the control panels are hidden after 600 ms.
        if (!SystemBarUtils.isNavigationBarVisible(this)) {
            mTorchHandle.postDelayed(mAutoHideControlPanels, 600);
        }
        // Messages sent to mFlashHandler are handled one at a time, in order, on this thread.
        mFlashHandlerThread = new HandlerThread("FlashHandlerThread");
        mFlashHandlerThread.start();
        mFlashHandler = new FlashHandler(FlashLightActivity.this, mFlashHandlerThread.getLooper());
    }

    /**
     * Runs on the FlashHandlerThread. Leaving SOS first sets MODE_CLOSE so SosThread exits its
     * loop, then waits up to 3000 ms for it, so the blink thread has stopped driving the torch
     * before the new level is applied.
     */
    private void onLevelReceived(int level) {
        Log.d(TAG, "onLevelReceived: levle=" + level + " mMode=" + mMode);
        if (mMode == MODE_SOS) {
            setMode(MODE_CLOSE);
            releaseWakeLock();
            if (mSosThread != null && mSosThread.isAlive()) {
                try {
                    mSosThread.join(3000);
                } catch (InterruptedException ignored) {
                }
            }
            // When DeviceUtils.isM1813 is true, an extra 500 ms pause follows before the torch is
            // touched again.
            if (DeviceUtils.isM1813()) {
                Log.d(TAG, "onLevelReceived: isM1813");
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignored) {
                }
            }
        }
        // Example: coming from SOS with level 1, the mode is now MODE_CLOSE, so the torch opens at
        // the view's current level (2/3 through getLevelPercent); a later change to level 2 while
        // lit only calls setFlashLevel(1.0) and records the event.
        if (level == FLASH_CLOSE_LEVEL) {
            setMode(MODE_CLOSE);
            closeTorch();
        } else if (mMode == MODE_CLOSE) {
            setMode(MODE_TORCH);
            openTorch();
        } else {
            mTorchController.setFlashLevel(getLevelPercent(level));
            AnalyticsTracker.getInstance(mContext).onEvent("click_torch_brightness_level", "page_torch", String.valueOf(level));
        }
    }

    /**
     * Does nothing when meizuCamera is already open, so repeated checks of the lamp button do not
     * open a second camera or take extra wake-lock counts.
     */
    private void openFlashLamp() {
        try {
            if (meizuCamera == null) {
                acquireWakeLock();
                meizuCamera = MeizuCameraProxy.openCamera();
                // Any error releases the wake-lock count taken above; MSG_DISCONNECT also unchecks
                // the lamp button while the activity is still running.
                MeizuCameraProxy.setErrorCallback(meizuCamera, new MeizuCameraProxy.ErrorCallbackHandler() {
                    @Override
                    public void onError(int error) {
                        releaseWakeLock();
                        if (error == MSG_DISCONNECT) {
                            if (!isFinishing() && mConcertButton != null
                                    && mConcertButton.isCheckedState()) {
                                mConcertButton.setChecked(false);
                            }
                        }
                    }
                });
                //添加监听器，当闪光灯开启或关闭时会回调到该接口onFlashLight
                MeizuCameraProxy.setFlashLightListener(meizuCamera, new MeizuCameraProxy.FlashLightListenerHandler() {
                    @Override
                    public void onFlashLight(boolean isFlashLightOpened) {
                        if (!isFlashLightOpened) {
                            if (!isFinishing() && mConcertButton != null && mConcertButton.isCheckedState()) {
                                mConcertButton.setChecked(false);
                            }
                        }
                    }
                });
                Reflector.forInstance(meizuCamera).invoke("setFlashlightMode", 0x6, 1, 0);
            }
        } catch (Exception e) {
            // Any failure undoes the wake lock and the camera, disables the switches and shows the
            // camera-error dialog, creating it on the first failure and showing it again later
            // only when it is not already on screen.
            Log.e(TAG, "open flash lamp failed, " + e.getMessage());
            releaseWakeLock();
            try {
                if (meizuCamera != null) {
                    MeizuCameraProxy.release(meizuCamera);
                    meizuCamera = null;
                }
            } catch (Exception e1) {
            }
            if (!isFinishing()) {
                enableSwitch(false);
                if (mCameraErrorDialog == null) {
                    try {
                        setMode(MODE_CLOSE);
                        mCameraErrorDialog = CameraErrorDialogs.create(new WeakReference<android.app.Activity>(this));
                    } catch (Exception e1) {
                        Log.e("TorchController", "Camera in used, show dialog failed -> " + e.getMessage());
                    }
                } else if (!mCameraErrorDialog.isShowing()) {
                    setMode(MODE_CLOSE);
                    mCameraErrorDialog.show();
                }
            }
        }
    }

    /**
     * Synchronized on the activity like closeTorch, showS and showO, so it waits for any S or O
     * pass in progress to return before the torch is switched on.
     */
    private synchronized void openTorch() {
        // Each call replaces the earlier listener; when the camera is in use, the switches are
        // disabled and the error dialog is shown on the UI thread unless the activity is
        // finishing.
        mTorchController.setCameraUseListener(new TorchController.FlashErrorListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void isCameraUse(final boolean isUse) {
                mIsFirstStart = isUse;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isUse && !isFinishing()) {
                            enableSwitch(false);
                            try {
                                if (mCameraErrorDialog == null) {
                                    setMode(MODE_CLOSE);
                                    WeakReference<android.app.Activity> activity =
                                            new WeakReference<android.app.Activity>(FlashLightActivity.this);
                                    mCameraErrorDialog = CameraErrorDialogs.create(activity);
                                } else if (!mCameraErrorDialog.isShowing()) {
                                    setMode(MODE_CLOSE);
                                    mCameraErrorDialog.show();
                                }
                            } catch (Exception e) {
                                Log.e("TorchController", "Camera in used, show dialog failed -> " + e.getMessage());
                            }
                        }
                    }
                });
            }
        });
        if (mConcertButton != null) {
            // The message is obtained from mFlashHandler, but sendMessage makes TorchHandle its
            // target, so the lamp button is unchecked on the UI thread.
            mTorchHandle.sendMessage(mFlashHandler.obtainMessage(MSG_CONCERT_BUTTON_CHECK, false));
        }
        // Brightness comes from the view's current level, so a closed view (-1) still opens the
        // torch at the full 1.0.
        mTorchController.turnOnTorch(getLevelPercent(mSwitchBtn.getCurrentLevel()), true, meizuCameraErrorCallback, this);
        sendAccessibilityEvent(mSwitchBtn, AccessibilityEvent.TYPE_VIEW_SELECTED,
                getString(R.string.torch_level));
    }

    /**
     * Error callback passed to every turnOnTorch call, from openTorch and from the SOS blinks
     * alike; only MSG_DISCONNECT is acted on.
     */
    private MeizuCameraProxy.ErrorCallbackHandler meizuCameraErrorCallback = new MeizuCameraProxy.ErrorCallbackHandler() {
        @Override
        public void onError(int error) {
            Log.i(TAG, "meizuCameraErrorCallback, onError : " + error);
            if (error == MSG_DISCONNECT) {
                if (mMode == MODE_TORCH) {
                    setMode(MODE_CLOSE);
                    closeTorch();
                } else if (mMode == MODE_SOS) {
                    setMode(MODE_CLOSE);
                    mCloseAll = true;
                    releaseWakeLock();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSosBtn.setChecked(false);
                        showNotification(false);
                    }
                });
            }
        }
    };

    /**
     * Posts the ongoing notification only when the torch or SOS is active, the activity is not
     * finishing and camera permission is held; the level is saved on every pause.
     */
    private void pause() {
        if (mMode != MODE_CLOSE && mMode != MODE_DEFAULT && !isFinishing() &&
                mPermissionHelper != null && PermissionRequester.hasPermissions(this, mPermissions)) {
            showNotification(true);
        }
        saveFlashLightLevel();
        Log.d(TAG, "onChildPause: ");

        if (mCameraErrorDialog != null && mCameraErrorDialog.isShowing()) {
            mCameraErrorDialog.dismiss();
        }
    }

    /**
     * Teardown for onChildDestroy: switches off the torch, the lamp effect and the wake lock, then
     * stops the level thread; quitSafely lets messages already due be handled before the looper
     * stops.
     */
    private void release() {
        if (mMode != MODE_CLOSE) {
            setMode(MODE_CLOSE);
            mCloseAll = true;
            closeTorch();
        }
        closeFlashLamp();
        releaseWakeLock();
        mFlashHandlerThread.quitSafely();
        mFlashHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Guarded by WAKE_LOCK; null until the first acquire, and null again once the last count is
     * released.
     */
    PowerManager.WakeLock wakeLock = null;

    /**
     * Drops one count, and clears the field only when no counts remain. Example: after two
     * acquires the count is 2, so one release leaves the lock held and the field kept, and a
     * second release frees it and sets the field to null.
     */
    private void releaseWakeLock() {
        synchronized (WAKE_LOCK) {
            if (null != wakeLock) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                if (!wakeLock.isHeld()) {
                    wakeLock = null;
                }
            }
        }
    }

    /**
     * A first start in MODE_DEFAULT, or MODE_TORCH restored from saved state, opens the torch at
     * the highest level; MODE_SOS restarts blinking through showSos, which reuses a live thread.
     * The notification posted by pause is cancelled in every case.
     */
    private void resume() {
        if (mMode == MODE_DEFAULT && mIsFirstStart) {
            mSwitchBtn.setCurrentLevel(FLASH_HIGH_LEVEL);
            mIsFirstStart = false;
            openTorch();
        } else if (mMode == MODE_SOS) {
            showSos();
            mSwitchBtn.setCurrentLevel(FLASH_CLOSE_LEVEL);
            sendAccessibilityEvent(mSosBtn, AccessibilityEvent.TYPE_VIEW_SELECTED,
                    getString(R.string.sos_open));
        } else if (mMode == MODE_TORCH && mIsFirstStart) {
            mSwitchBtn.setCurrentLevel(FLASH_HIGH_LEVEL);
            mIsFirstStart = false;
            openTorch();
        }
        autoHideToolbarAndSystemUi();
        showNotification(false);
    }



    /**
     * Stored in this activity's private preferences; apply writes it asynchronously.
     */
    private void saveFlashLightLevel() {
        SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
        editor.putInt(FLASH_LEVEL, mSwitchBtn.getCurrentLevel());
        editor.apply();
    }

    private void setMode(int mode) {
        Log.d(TAG, "setMode: mode=" + mode);
        mMode = mode;
    }

    /**
     * Show and cancel use the same id, R.layout.activity_torch, so cancel removes exactly the
     * notification posted here.
     */
    private void showNotification(boolean show) {

        NotificationManager nm = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);

        if (nm == null) {
            return;
        }

        final Context context = getApplicationContext();
        if (show) {
            Intent notificationIntent = new Intent(context, FlashLightActivity.class);
            // Tapping the notification reopens this activity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            Notification.Builder builder;
            // From Android O on, a notification needs a channel; creating an existing channel id
            // again on each show does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelName = getResources().getString(R.string.notify_channel_flashlight_status);
                NotificationChannel channel = new NotificationChannel("toolbox_flashlight_channel", channelName, NotificationManager.IMPORTANCE_HIGH);
                nm.createNotificationChannel(channel);
                builder = new Notification.Builder(context, "toolbox_flashlight_channel");
            } else {
                builder = new Notification.Builder(context);
            }
            // Marked ongoing, so the user cannot swipe it away while the light is on.
            builder.setContentTitle(getResources().getString(com.meizu.media.R.string.app_name))
                    .setContentText(getResources().getString(R.string.torch_notification_content_message))
                    .setContentIntent(pendingIntent).setSmallIcon(R.drawable.torch_stat_notify)
                    .setLargeIcon(Icon.createWithResource(context,
                            R.drawable.torch_notification_large_icon))
                    .setOngoing(true).build();
            nm.notify(R.layout.activity_torch, builder.build());
        } else {
            nm.cancel(R.layout.activity_torch);
        }

    }

    /**
     * Blinks the letter O: three passes of on for O_TIME, then off for O_TIME, at full brightness.
     * The mode is checked before each pass and after each off step, and leaving SOS returns early;
     * if the new mode is MODE_CLOSE, the camera is released and special flash mode cleared.
     */
    private synchronized void showO() {
        for (int i = 0; i < 3; i++) {
            if (mMode != MODE_SOS) {
                if (mMode == MODE_CLOSE) {
                    mTorchController.releaseCamera(true);
                    mTorchController.setSpecialFlashMode(false);
                }
                return;
            }
            // The torch is switched on only when not already lit, and special flash mode is set
            // right after it.
            if (!mTorchController.isTorchEnabled()) {
                mTorchController.turnOnTorch(getLevelPercent(FLASH_HIGH_LEVEL), false, meizuCameraErrorCallback, this);
                mTorchController.setSpecialFlashMode(true);
            }
            try {
                Thread.sleep(O_TIME);
            } catch (InterruptedException e) {
            }
            // The first argument is true only when the mode left SOS during the on step.
            mTorchController.turnOffTorch(mMode != MODE_SOS, this);
            mTorchController.setSpecialFlashMode(false);
            if (mMode != MODE_SOS) {
                return;
            }
            try {
                Thread.sleep(O_TIME);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Same three on-off passes as showO, but with the short S_TIME step, doubled to 400 ms when
     * isMeizuDeviceFlag is true.
     */
    private synchronized void showS() {
        for (int i = 0; i < 3; i++) {
            if (mMode != MODE_SOS) {
                if (mMode == MODE_CLOSE) {
                    mTorchController.releaseCamera(true);
                    mTorchController.setSpecialFlashMode(false);
                }
                return;
            }
            if (!mTorchController.isTorchEnabled()) {
                mTorchController.turnOnTorch(getLevelPercent(FLASH_HIGH_LEVEL), false, meizuCameraErrorCallback, this);
                mTorchController.setSpecialFlashMode(true);
            }
            try {
                if (mTorchController.isMeizuDeviceFlag()) {
                    Thread.sleep(2 * S_TIME);
                } else {
                    Thread.sleep(S_TIME);
                }
            } catch (Exception ignored) {
            }
            mTorchController.turnOffTorch(mMode != MODE_SOS, this);
            mTorchController.setSpecialFlashMode(false);
            if (mMode != MODE_SOS) {
                return;
            }
            try {
                if (mTorchController.isMeizuDeviceFlag()) {
                    Thread.sleep(2 * S_TIME);
                } else {
                    Thread.sleep(S_TIME);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Takes a wake-lock count only when none is held, since every resume during SOS calls this
     * again, and starts a new blink thread only when none is alive, so two threads never drive the
     * torch at once.
     */
    private void showSos() {
        synchronized (WAKE_LOCK) {
            if (wakeLock == null || !wakeLock.isHeld()) {
                acquireWakeLock();
            }
        }

        Log.d(TAG, "showSos: mSosThread=" + mSosThread);
        if (mSosThread == null || !mSosThread.isAlive()) {
            mSosThread = new SosThread();
            mSosThread.start();
        }
    }

    private void startService() {
        IntentFilter filter = new IntentFilter(ACTION_USER_SWITCHED);
        filter.addAction(MZ_ACTION_CELL_SWITCHING);
        registerReceiver(mReceiver, filter);
    }

    /**
     * Unregisters mReceiver, ignoring the exception thrown when it is not registered.
     */
    private void stopService() {
        if (mReceiver != null) {
            try {
                unregisterReceiver(mReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Turns the light off before the default back handling; in SOS, MODE_CLOSE stops the blink
     * loop, and the synchronized closeTorch waits until the running S or O method returns.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: mMode=" + mMode);
        if (mMode != MODE_CLOSE) {
            setMode(MODE_CLOSE);
            mCloseAll = true;
            closeTorch();
        }
        super.onBackPressed();
    }

    /**
     * Uses a Handler bound to the calling thread's looper and posts mAutoHideControlPanels after
     * 500 ms.
     */
    void autoHideToolbarAndSystemUi() {
        new Handler().postDelayed(mAutoHideControlPanels, 500);
    }

    /**
     * Handles TORCH_MODE_CLOSE; while mIsFirstStart is still true, the mode and view are left
     * untouched, so the first-start open in resume still runs.
     */
    public void closeSwitch() {

        if (!mIsFirstStart) {
            setMode(MODE_CLOSE);
            mSwitchBtn.setCurrentLevel(FLASH_CLOSE_LEVEL);
        }

    }

    /**
     * Handles TORCH_MODE_OPEN: the torch mode turned on outside this screen, and the view shows
     * the lowest step.
     */
    public void openSwitch() {
        setMode(MODE_TORCH);
        mSwitchBtn.setCurrentLevel(FLASH_LOW_LEVEL);
    }

    /**
     * Handles CAMERA_UNAVAILABLE; the switches stay disabled until a CAMERA_AVAILABLE,
     * TORCH_OPENED, TORCH_CLOSED, CANCEL or SOS message enables them.
     */
    public void closeAndDisableSwitch() {
            setMode(MODE_CLOSE);
            mSwitchBtn.setCurrentLevel(FLASH_CLOSE_LEVEL);
            enableSwitch(false);
    }

    /**
     * Used when SOS starts from a closed torch: taps are blocked and the view jumps to the top
     * level.
     */
    private void setVerticalSwitchOn() {
        enableSwitch(false);
        mSwitchBtn.setCurrentLevel(FLASH_HIGH_LEVEL);
    }

    /**
     * Blocks or allows taps on the SOS button and the level switch together.
     */
    public void enableSwitch(boolean enable) {
        mSosBtn.setClickable(enable);
        mSwitchBtn.setClickable(enable);
    }

    /**
     * Passes true as the first argument of turnOffTorch, which showS and showO do only once SOS
     * has ended.
     */
    private synchronized void closeTorch() {
        Log.d(TAG, "closeTorch: ");
        mTorchController.turnOffTorch(true, this);
        mTorchController.setSpecialFlashMode(false);
        sendAccessibilityEvent(mSwitchBtn, AccessibilityEvent.TYPE_VIEW_SELECTED,
                getString(R.string.torch_level));
    }

    /**
     * Taps are blocked while a change is applied and allowed again at the end. Turning SOS on from
     * a lit torch sets mIsNeedOpenSos and posts SOS_OPENED; from a closed torch,
     * setVerticalSwitchOn runs first. Either way the lamp button is unchecked, blinking starts and
     * the view is set to closed.
     */
    private ToggleImageButton.OnCheckedChangeListener mSosChangedListener = new ToggleImageButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(ToggleImageButton btn, boolean isChecked, boolean fromUser) {
            enableSwitch(false);
            if (isChecked) {

                setMode(MODE_SOS);
                if (mSwitchBtn.getCurrentLevel() != FLASH_CLOSE_LEVEL) {
                    mIsNeedOpenSos = true;
                    mTorchHandle.sendEmptyMessage(SOS_OPENED);
                } else {
                    setVerticalSwitchOn();
                }

                if (mConcertButton != null) {
                    mConcertButton.setChecked(false);
                }
                showSos();
                mSwitchBtn.setCurrentLevel(FLASH_CLOSE_LEVEL);
                sendAccessibilityEvent(mSosBtn, AccessibilityEvent.TYPE_VIEW_SELECTED,
                        getString(R.string.sos_open));
                AnalyticsTracker.getInstance(mContext).onEvent("click_torch_sos",
                        "page_torch", null);
            } else {
                // Turning SOS off sets MODE_CLOSE so the blink loop ends, and SOS_CLOSED resets
                // the button, the wake lock and special flash mode on the UI thread.
                setMode(MODE_CLOSE);
                releaseWakeLock();
                mTorchHandle.sendEmptyMessage(SOS_CLOSED);
                if (fromUser) {
                    sendAccessibilityEvent(mSosBtn, AccessibilityEvent.TYPE_VIEW_SELECTED,
                            getString(R.string.sos_close));
                }
                AnalyticsTracker.getInstance(mContext).onEvent("click_torch_toggle",
                        "page_torch", null);
            }
            enableSwitch(true);
        }
    };

    /**
     * Holds the activity weakly and applies TorchController and SOS events to the buttons, besides
     * running the delayed pause, resume and finish requests.
     */
    private static class TorchHandle extends Handler {

        WeakReference<FlashLightActivity> mWeakReference = null;

        public TorchHandle(WeakReference<FlashLightActivity> weakReference) {
            mWeakReference = weakReference;
        }

        @Override
        public void handleMessage(Message msg) {
            FlashLightActivity flash = mWeakReference.get();
            if (flash == null) {
                return;
            }
            switch (msg.what) {
                case SOS_OPENED:
                    // Clearing this lets a later torchOff callback set MODE_CLOSE again.
                    flash.enableSwitch(true);
                    if (flash.mIsNeedOpenSos) {
                        flash.mIsNeedOpenSos = false;
                    }
                    flash.mTorchController.setSpecialFlashMode(true);
                    break;
                case SOS_CLOSED:
                    Log.d(TAG, "handleMessage: SOS_CLOSED mMode=" + flash.mMode);
                    // A blink thread still asleep is kept, so SOS turned on again reuses it.
                    if (flash.mSosThread != null && !flash.mSosThread.isAlive()) {
                        flash.mSosThread = null;
                    }
                    flash.mCloseAll = false;
                    // Unchecks without calling mSosChangedListener, which would otherwise run the
                    // SOS-off path again and post another SOS_CLOSED.
                    flash.mSosBtn.setCheckedWithoutNoticeListener(false);
                    if (flash.mMode == MODE_SOS) {
                        flash.setMode(MODE_CLOSE);
                    }
                    flash.enableSwitch(true);
                    flash.releaseWakeLock();
                    flash.mTorchController.setSpecialFlashMode(false);
                    break;
                case TORCH_OPENED:
                case TORCH_CLOSED:
                case CANCEL:
                case CAMERA_AVAILABLE:
                    flash.enableSwitch(true);
                    break;
                case MSG_CONCERT_BUTTON_CHECK:
                    if (flash.mConcertButton != null) {
                        // msg.obj carries the Boolean checked state sent by openTorch.
                        flash.mConcertButton.setChecked((Boolean) msg.obj);
                    }
                    break;
                case MSG_RESUME:
                    flash.resume();
                    break;
                case MSG_PAUSE:
                    flash.pause();
                    break;
                case CAMERA_UNAVAILABLE:
                    flash.closeAndDisableSwitch();
                    flash.showNotification(false);
                    break;
                case MSG_FINISH:
                    flash.finish();
                    break;
                case TORCH_MODE_CLOSE:
                    flash.closeSwitch();
                    flash.showNotification(false);
                    break;
                case TORCH_MODE_OPEN:
                    flash.openSwitch();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Inner thread reading mMode directly. It returns at once without posting when SOS was already
     * left before it started; otherwise it alternates S and O until the mode changes, then posts
     * SOS_CLOSED so the UI resets.
     */
    class SosThread extends Thread {

        @Override
        public void run() {
            Log.d(TAG, "run: mMode=" + mMode);
            if (mMode != MODE_SOS) {
                return;
            }
            while (mMode == MODE_SOS) {
                showS();
                showO();
            }
            Log.d(TAG, "run: SosThread finish");
            mTorchHandle.sendEmptyMessage(SOS_CLOSED);
        }
    }

    /**
     * Called by FlashLightView; any level still waiting in the queue is dropped first, so a quick
     * drag from 0 to 2 applies only the last level reported.
     */
    @Override
    public void onLevelChanged(int level) {
        Log.d(TAG, "onLevelChanged: level=" + level);
        mFlashHandler.removeMessages(FLASH_MSG_LEVEL_RECEIVE);
        mFlashHandler.sendMessage(mFlashHandler.obtainMessage(FLASH_MSG_LEVEL_RECEIVE, level));
    }

    @Override
    public String getClassName() {
        return FlashLightActivity.class.getName();
    }

    @Override
    protected boolean handleContentTouch() {
        Log.d(TAG, "handleContentTouch: ");
        processToolbar();
        return super.handleContentTouch();
    }



    /**
     * Setting mIsFirstStart here makes the first resume open the torch at full level. The controls
     * stay invisible until onChildResume sees permission granted; the lamp button is hidden only
     * if init made it visible, and onChildResume restores it only from INVISIBLE.
     */
    @Override
    protected void onChildCreate(Bundle savedInstanceState) {
        mContext = this;
        mIsFirstStart = true;
        setContentView(R.layout.activity_flash_light);
        mSwitchBtn = this.findViewById(R.id.flash_light);
        mSwitchBtn.setOnSwitchClickListener(this);
        mSosBtn = this.findViewById(R.id.sos_btn);
        mSosBtn.setOnCheckedChangeListener(mSosChangedListener);
        mConcertButton = this.findViewById(R.id.concert_btn);
        init();
        AnalyticsTracker.getInstance(mContext).onPageStart("page_torch");
        Log.d(TAG, "onChildCreate: ");
        setTitle(R.string.torch);
        getSupportActionBar().setTitle(R.string.torch);
        mSwitchBtn.setVisibility(View.INVISIBLE);
        mSosBtn.setVisibility(View.INVISIBLE);
        if (mConcertButton.getVisibility() == View.VISIBLE) {
            mConcertButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * TorchHandle messages are removed first, so a delayed pause, resume or finish cannot run
     * during or after release.
     */
    @Override
    protected void onChildDestroy() {
        mTorchHandle.removeCallbacksAndMessages(null);
        release();
        unregisterReceiver(mServiceReceiver);
        mTorchController.unregisterCallbacks(this);
        AnalyticsTracker.getInstance(mContext).onPageStop("page_torch");
        stopService();
        Log.d(TAG, "onChildDestroy: ");
    }

    @Override
    protected void onChildStart() {
    }

    /**
     * With a secure keyguard locked, pause is deferred 500 ms through MSG_PAUSE; the permission
     * dialog is dismissed in both cases.
     */
    @Override
    protected void onChildPause() {
        if (SystemUtils.isKeyguardSecureLocked(getApplicationContext())) {
            mTorchHandle.sendEmptyMessageDelayed(MSG_PAUSE, 500);
        } else {
            pause();
        }
        if (mPermissionHelper != null) {
            mPermissionHelper.dismiss();
        }
    }

    /**
     * The controls are shown and resume runs only when requestFromActivity returns true; with a
     * secure keyguard locked, resume is deferred 500 ms through MSG_RESUME.
     */
    @Override
    protected void onChildResume() {
        Log.d(TAG, "onChildResume: ");

        if (mPermissionHelper != null && mPermissionHelper.requestFromActivity(this, mPermissions, PERMISSIONS_REQUEST_CODE)) {
            mSwitchBtn.setVisibility(View.VISIBLE);
            mSosBtn.setVisibility(View.VISIBLE);
            if (mConcertButton.getVisibility() == View.INVISIBLE) {
                mConcertButton.setVisibility(View.VISIBLE);
            }
            if (SystemUtils.isKeyguardSecureLocked(getApplicationContext())) {
                mTorchHandle.sendEmptyMessageDelayed(MSG_RESUME, 500);
            } else {
                resume();
            }
        }
    }

    @Override
    protected void onChildStop() {
    }

    @Override
    protected void onChildRestart() {
    }


    /**
     * Fires on a user switch or cell switching: stops the torch or SOS, cancels the notification
     * and finishes the activity.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // reads extra parameter from the intent that identifies target user id
            mOwnerMode = intent.getIntExtra(EXTRA_USER_HANDLE, 0);
            if (mMode == MODE_TORCH) {
                closeTorch();
            } else if (mMode == MODE_SOS) {
                setMode(MODE_CLOSE);
                mCloseAll = true;
                releaseWakeLock();
            }
            showNotification(false);
            finish();
        }
    };

    /**
     * Same shutdown as mReceiver for the toolbox action, but the activity stays open.
     */
    private final BroadcastReceiver mServiceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case INTENT_ACTION:
                    if (mMode == MODE_TORCH) {
                        closeTorch();
                    } else if (mMode == MODE_SOS) {
                        setMode(MODE_CLOSE);
                        mCloseAll = true;
                        releaseWakeLock();
                    }
                    showNotification(false);
                    break;
                default:
                    break;

            }

        }
    };

    /**
     * Saves mMode so a recreated activity restores it through onRestoreInstanceState, letting
     * resume reopen the torch or restart SOS.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("mMode", mMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        setMode(savedInstanceState.getInt("mMode"));
    }

    /**
     * Full screen is requested exactly when the navigation bar is visible.
     */
    @Override
    protected boolean setFullScreen() {
        return SystemBarUtils.isNavigationBarVisible(this);
    }

    /**
     * A denied or empty result finishes the activity 200 ms later through MSG_FINISH.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                mTorchHandle.sendEmptyMessageDelayed(MSG_FINISH, 200);
            }
        }
    }

    /**
     * Rebuilds the permission dialog so it follows the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mPermissionHelper != null) {
            mPermissionHelper.recreateDialog(this);
        }
    }
}
