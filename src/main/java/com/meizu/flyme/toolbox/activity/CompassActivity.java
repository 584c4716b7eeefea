/*
 * Shows a compass dial turned by the orientation sensor, along with coordinates from the network
 * and GPS location providers and an air-pressure reading when a pressure sensor exists. init finds
 * the views, sensors and best location provider, but nothing is registered yet. Each resume asks
 * for location permission, and only when the requester returns true does startRequestLocation
 * register the location and sensor listeners; onChildPause unregisters them. A calibration screen
 * is toggled through the compass view's visibility: a shake detected by the accelerometer starts
 * calibration, high orientation accuracy ends it, and a runnable on mCompassHandler re-shows it
 * every 30 s while accuracy is low. For MDM users (mOnlyShowCompass) coordinates are hidden, no
 * pressure sensor is looked up and no location updates are requested.
 */
package com.meizu.flyme.toolbox.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meizu.flyme.toolbox.model.Height;
import com.meizu.flyme.toolbox.util.DeviceUtils;
import com.meizu.flyme.toolbox.util.HeightXmlParser;
import com.meizu.flyme.toolbox.util.PermissionRequester;
import com.meizu.flyme.toolbox.util.StateFlags;
import com.meizu.flyme.toolbox.util.SystemBarUtils;
import com.meizu.flyme.toolbox.widget.Compass;
import com.ruiwei.rv.toolbox.R;

import flyme.support.v7.app.AlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.FixGifImageView;
import pl.droidsonroids.gif.GifDrawable;

/**
 * Location calls are reached through startRequestLocation, which onChildResume calls only when the
 * permission requester returns true.
 */
@SuppressLint("MissingPermission")
public class CompassActivity extends FuncBaseActivity {

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this activity's own
     * request.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 100;
    /**
     * Milliseconds that must pass after mFirstCalibrateTime, with orientation accuracy high,
     * before the calibration screen is closed.
     */
    private static final long CALIBRATION_SHOW_GAP = 3000;
    /**
     * Period in milliseconds of CheckAccuracyRunnable, which reposts itself with this delay after
     * each run.
     */
    private static final long CALIBRATION_CHECK_GAP = 30000;

    /**
     * Static, so the value is shared by every instance in the process; set in init, onChildRestart
     * and the provider callbacks, and read by the coordinates click listener and updateLocation.
     */
    private static boolean mGpsEnable;
    private static boolean mNetWorkEnable;

    /**
     * Both are asked for on each resume; onRequestPermissionsResult only inspects the first
     * result, the coarse one.
     */
    private final String[] mPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    private AlertDialog mAlertDialog;
    private PermissionRequester mPermissionHelper;

    private Compass mCompassView;
    private FixGifImageView mLoad;
    private ImageView mWarning;
    private TextView mLatitude;
    private TextView mLongitude;
    private TextView mLatitudeValue;
    private TextView mLongitudeValue;
    private TextView mPressureValue;

    private SensorManager mSensorManager;
    private LinearLayout mCalibrateContainer;
    private Button mCalibrateCancel;
    private Sensor mOrientationSensor;
    private Sensor mAcceleraSensor;
    private Sensor mPressureSensor;
    private MZSensorEventListener mSensorListener;
    private GpsLocationListener mGpsLocationListener;
    private CalibrationTipRunnable mCalibrationTip;
    private CheckAccuracyRunnable mAccuracyChecker;

    private LocationManager mLocationManager;
    private LinearLayout mLayout;
    private LinearLayout mCoordinatesLayout;
    private String mLocationProvider;
    /**
     * Label the calibration cancel button switches to once the first calibration phase is over.
     */
    private String mCalibrationIgnore;
    private boolean mStopDrawing = false;
    /**
     * Smoothed heading in degrees, [0, 360), moved a fraction toward mTargetDirection on each
     * orientation event.
     */
    private float mCurrentDirection;
    /**
     * Last heading pushed to the compass view, used to skip redraws for changes of 0.05 degree or
     * less.
     */
    private float mLastDirection;
    private float mTargetDirection;
    private AccelerateInterpolator mInterpolator;
    /**
     * Only used to pick the interpolation input in onSensorChanged: a gap of at least this many
     * degrees uses 0.4, a smaller gap uses 0.3.
     */
    private final float MAX_ROATE_DEGREE = 0.1f;
    /**
     * Accuracy counts as high until the orientation sensor reports otherwise.
     */
    private int mAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
    /**
     * True until prepareForFirstShow runs; decides whether the cancel button means cancel (first
     * time) or ignore.
     */
    private boolean mIsFirstCalibration = true;
    /**
     * Zero means no calibration start has been recorded; set by the accelerometer shake check or
     * by CheckAccuracyRunnable, and never reset to zero.
     */
    private long mFirstCalibrateTime = 0;
    /**
     * Makes the shake check record mFirstCalibrateTime only once during the first calibration.
     */
    private boolean mHasRecordFirstCalibrate = false;
    /**
     * Created on the thread that builds the activity; carries the accuracy checker, the
     * calibration tip and the finish runnable, all cleared in onChildDestroy.
     */
    private final Handler mCompassHandler = new Handler();
    /**
     * Resource ids of height comparison labels, appended in a fixed order by initHeightString.
     */
    private List<Integer> mHeightString = new ArrayList<>();
    private List<Height> mHeights = new ArrayList<>();
    private String mPressureUnit = "";
    /**
     * Two decimal places for the pressure text in updatePressure.
     */
    private String mPattern = "0.00";
    private String mCompareObject = "";
    private String mCompareHeightResult = "";
    /**
     * True once showCoordinates has run and false after initCoordinates; lets updateLocation keep
     * a shown fix when a later update brings no location.
     */
    private boolean hasShowCoordinates = false;
    /**
     * Set from DeviceUtils.isMdmUser; when true every location path returns early and the
     * coordinates row is hidden.
     */
    private boolean mOnlyShowCompass = false;

    /**
     * Posted 200 ms after location permission is refused, so the activity closes itself.
     */
    private Runnable mFinishRunnable =
            new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onChildCreate(final Bundle savedInstanceState) {
        mPageName = "page_compass";
        setContentView(R.layout.activity_compass);
        setTitle(R.string.compass);
        getSupportActionBar().setTitle(R.string.compass);
        init();
    }

    /**
     * Returns null if the raw resource is missing or cannot be read as a GIF; the error is only
     * logged and callers pass the null on to setImageDrawable.
     */
    private GifDrawable getGifDrawable(int resGifId) {
        InputStream inputStream;
        GifDrawable gifDrawable = null;
        try {
            inputStream = getResources().openRawResource(resGifId);
            gifDrawable = new GifDrawable(inputStream);
        } catch (IOException | Resources.NotFoundException e) {
            Log.e(TAG, "get gif drawable failed", e);
        }
        return gifDrawable;
    }

    /**
     * Posted 1.5 s after the window regains focus; if the calibration screen is still up it
     * re-announces the calibration start for accessibility services, reaching the activity through
     * a weak reference.
     */
    private static class CalibrationTipRunnable implements Runnable{
        WeakReference<CompassActivity> mWeakReference = null;
        public CalibrationTipRunnable(WeakReference<CompassActivity> weakReference) {
            this.mWeakReference = weakReference;
        }

        @Override
        public void run() {
            CompassActivity activity = mWeakReference.get();
            if (activity.mCalibrateContainer != null && activity.mCalibrateContainer.getVisibility() == View.VISIBLE){
                activity.sendAccessibilityEvent(activity.mCalibrateContainer, AccessibilityEvent.TYPE_VIEW_SELECTED,
                        activity.getString(R.string.compass_calibration_start));
            }
        }
    }

    /**
     * Runs every CALIBRATION_CHECK_GAP once started by prepareForFirstShow; it reposts itself on
     * every run whatever the outcome, so it stops only through removeCallbacks from the ignore
     * button or onChildDestroy.
     */
    private static class CheckAccuracyRunnable implements Runnable {
        WeakReference<CompassActivity> mWeakReference = null;
        public CheckAccuracyRunnable(WeakReference<CompassActivity> weakReference) {
            this.mWeakReference = weakReference;
        }

        @Override
        public void run() {
            CompassActivity activity = mWeakReference.get();
            // Requires the compass to be visible, so an already open calibration screen is not
            // reopened and its start time is not restamped.
            if (activity.mAccuracy < SensorManager.SENSOR_STATUS_ACCURACY_HIGH
                    && activity.mCompassView.getVisibility() == View.VISIBLE) {
                // Stamping the time lets onSensorChanged close the screen once accuracy has been
                // high for more than 3 s after this moment.
                activity.mFirstCalibrateTime = System.currentTimeMillis();
                activity.showCalibration(true);
            }
            activity.mCompassHandler.postDelayed(activity.mAccuracyChecker, CALIBRATION_CHECK_GAP);
        }
    }

    /**
     * One instance is registered with both the network and the GPS provider, so every callback
     * receives the provider name or a fix from either.
     */
    private static class GpsLocationListener implements LocationListener {
        WeakReference<CompassActivity> mWeakReference = null;
        public GpsLocationListener(WeakReference<CompassActivity> weakReference) {
            this.mWeakReference = weakReference;
        }

        @Override
        public void onLocationChanged(final Location location) {
            mWeakReference.get().updateLocation(location, false);
        }

        @Override
        public void onProviderDisabled(final String provider) {
            Log.d("CompassActivity", provider + " is onProviderDisabled");
            CompassActivity activity = mWeakReference.get();
            // Only GPS and network change the enabled flags; a null location then makes
            // updateLocation show the warning or loading state.
            if (provider.equals(LocationManager.GPS_PROVIDER)) {
                activity.setGpsEnable(false);
                activity.updateLocation(null, false);
            } else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                activity.setNetWorkEnable(false);
                activity.updateLocation(null, false);
            }
        }

        @Override
        public void onProviderEnabled(final String provider) {
            Log.d("CompassActivity", provider + " is onProviderEnabled");
            CompassActivity activity = mWeakReference.get();
            if (provider.equals(LocationManager.GPS_PROVIDER)) {
                activity.setGpsEnable(true);
                // Pushes the re-enabled provider's last known fix at once, then registers updates
                // again for both providers.
                activity.updateLocation(activity.mLocationManager.getLastKnownLocation(provider), false);
                activity.requestLocationUpdates();
            } else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                activity.setNetWorkEnable(true);
                activity.updateLocation(activity.mLocationManager.getLastKnownLocation(provider), false);
                activity.requestLocationUpdates();
            }
        }

        @Override
        public void onStatusChanged(final String provider, final int status, final Bundle extras) {
            CompassActivity activity = mWeakReference.get();
            // When the reporting provider goes out of service, fall back to the last known fix of
            // the provider chosen at startup, if one was chosen.
            if (status != LocationProvider.OUT_OF_SERVICE) {
                activity.updateLocation(activity.mLocationManager.getLastKnownLocation(provider), false);
            } else if (activity.mLocationProvider != null) {
                activity.updateLocation(activity.mLocationManager.getLastKnownLocation(activity.mLocationProvider),
                        false);
            }
        }
    }

    /**
     * Truncates rather than rounds, and expects a non-negative value. Example 116.3912: degree
     * 116, fraction times 3600 gives 1408.32, cast to 1408, so minute 1408/60 = 23 and second
     * 1408%60 = 28, giving 116°23'28".
     */
    private String getLocationString(final double decimalDegrees) {
        int degree = (int) decimalDegrees;
        int minute = (int) ((decimalDegrees - degree) * 3600) / 60;
        int second = (int) ((decimalDegrees - degree) * 3600) % 60;
        return String.valueOf(degree) + "\u00b0" + String.valueOf(minute) + '\''
                + String.valueOf(second) + '\"';
    }

    /**
     * Builds views, listeners, sensors and location state; no sensor or location listener is
     * registered here, that happens in startRequestLocation after permission.
     */
    private void init() {
        mPermissionHelper = new PermissionRequester();
        mPermissionHelper.setTitle(
                getString(R.string.permission_request_title, getString(R.string.permission_location)));
        mPermissionHelper.setMessage(getString(R.string.permission_message, getString(R.string.compass)));

        mCurrentDirection = 0.0f;
        mTargetDirection = 0.0f;
        // Keeps the dial still until startRequestLocation clears the flag; onChildPause sets it
        // again.
        mStopDrawing = true;
        mOnlyShowCompass = DeviceUtils.isMdmUser(this);
        // One weak reference is shared by the location listener, the accuracy checker and the
        // calibration tip.
        WeakReference<CompassActivity> weakReference = new WeakReference<>(this);
        mGpsLocationListener = new GpsLocationListener(weakReference);
        mAccuracyChecker = new CheckAccuracyRunnable(weakReference);
        this.mInterpolator = new AccelerateInterpolator();
        mLayout = findViewById(R.id.base_container);
        mCompassView = findViewById(R.id.compass);

        mLoad = findViewById(R.id.loading);
        mLoad.setImageDrawable(getGifDrawable(R.raw.loading));

        mWarning = findViewById(R.id.warning);
        mLatitude = findViewById(R.id.latitude_text);
        mLongitude = findViewById(R.id.longitude_text);
        mLatitudeValue = findViewById(R.id.latitude_value);
        mLongitudeValue = findViewById(R.id.longitude_value);
        mPressureValue = findViewById(R.id.pressure_value);
        // Must follow the findViewById calls above, because it writes into the latitude and
        // longitude views.
        initCoordinates();
        mCoordinatesLayout = findViewById(R.id.coordinates_layout);

        if (mOnlyShowCompass) {
            mCoordinatesLayout.setVisibility(View.GONE);

        } else {
            // Only acts in the warning state, when both providers are off; then it offers a dialog
            // that leads to the location settings.
            mCoordinatesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (mGpsEnable || mNetWorkEnable) {
                        return;
                    }
                    buildUsageStats("click_compass_waring_icon");
                    AlertDialog.Builder builder = new AlertDialog.Builder(CompassActivity.this);
                    builder.setTitle(R.string.gps_hint);
                    builder.setNegativeButton(getResources().getString(R.string.gps_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int id) {
                                    // Skips cancelling the dialog when the activity is already
                                    // finishing or destroyed.
                                    if (CompassActivity.this.isFinishing()
                                            || CompassActivity.this.isDestroyed()) {
                                        return;
                                    }
                                    dialog.cancel();
                                }
                            });
                    builder.setPositiveButton(getResources().getString(R.string.gps_open),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int id) {
                                    buildUsageStats("click_gps_dialog_open");
                                    Intent intent = new Intent();
                                    // Tries the location source settings screen first and falls
                                    // back to the general settings screen when no activity handles
                                    // that action.
                                    intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        intent.setAction(Settings.ACTION_SETTINGS);
                                        try {
                                            startActivity(intent);
                                        } catch (Exception ex) {
                                            // Settings activity not found or cannot be started, ignore.
                                        }
                                    }
                                }
                            });
                    // Checked before create and show so no dialog is shown over a finishing
                    // activity; the dialog is kept so onChildPause can dismiss it.
                    if (CompassActivity.this.isFinishing() || CompassActivity.this.isDestroyed()) {
                        return;
                    }
                    mAlertDialog = builder.create();
                    mAlertDialog.show();
                }
            });
        }

        mCalibrateCancel = findViewById(R.id.compass_calibrate_cancel);
        // Sizes the calibration views as fractions of the display height. Example with a 1920 px
        // tall display: image top margin 420 and height 588, tip margin 105, cancel button margin
        // 384.
        WindowManager windowManager = getWindowManager();
        if (windowManager != null) {
            ImageView calibrateImage = findViewById(R.id.compass_calibrate);
            calibrateImage.setImageDrawable(getGifDrawable(R.raw.calibrate));
            if (null != calibrateImage) {
                LinearLayout.LayoutParams calibrateImageParam = (LinearLayout.LayoutParams) calibrateImage
                        .getLayoutParams();
                calibrateImageParam.topMargin = (int) (windowManager.getDefaultDisplay().getHeight() * 0.21875f);
                calibrateImageParam.height = (int) (windowManager.getDefaultDisplay().getHeight() * 0.30625f);
                calibrateImage.setLayoutParams(calibrateImageParam);
            }

            View calibrateTip = findViewById(R.id.compass_calibrate_tip);
            if (null != calibrateTip) {
                LinearLayout.LayoutParams calibrateTipParam = (LinearLayout.LayoutParams) calibrateTip
                        .getLayoutParams();
                calibrateTipParam.topMargin = (int) (windowManager.getDefaultDisplay().getHeight() * 0.0546875f);
                calibrateTip.setLayoutParams(calibrateTipParam);
            }
            if (null != mCalibrateCancel) {
                LinearLayout.LayoutParams calibrateCancelParam = (LinearLayout.LayoutParams) mCalibrateCancel
                        .getLayoutParams();
                calibrateCancelParam.topMargin = (int) (windowManager.getDefaultDisplay().getHeight() * 0.2f);
                mCalibrateCancel.setLayoutParams(calibrateCancelParam);
            }
        }
        mCalibrateContainer = findViewById(R.id.compass_calibrate_container);
        mCalibrationTip = new CalibrationTipRunnable(weakReference);

        if (this.canProcessToolbarNavigationBar()) {
            getSupportActionBar().hide();
        }

        if (mCalibrateCancel != null) {
            // The first press cancels and starts the periodic accuracy checks through
            // prepareForFirstShow; later presses mean ignore and remove the checker, and because
            // nothing reposts it afterwards, checks stay off for this instance.
            mCalibrateCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showCalibration(false);

                    if (mIsFirstCalibration) {
                        buildUsageStats("click_compass_calibration_cancel");
                        prepareForFirstShow();
                    } else {
                        buildUsageStats("click_compass_calibration_ignore");
                        mCompassHandler.removeCallbacks(mAccuracyChecker);
                    }
                }
            });
        }
        mSensorListener = new MZSensorEventListener();
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The orientation sensor's first value is the azimuth in degrees, used as the heading.
        mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        mAcceleraSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // In MDM mode mPressureSensor stays null, so the pressure rows keep their layout
        // visibility and no pressure events arrive.
        if (!mOnlyShowCompass) {
            mPressureSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        }
        if (mPressureSensor != null) {
            findViewById(R.id.pressure_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.pressure_value).setVisibility(View.VISIBLE);
            mPressureUnit = getResources().getString(R.string.pressure_unit);
        }

        mLocationManager = (LocationManager) getApplication().getSystemService(Context.LOCATION_SERVICE);
        // getBestProvider with enabledOnly true returns the best enabled provider for fine
        // accuracy and low power, or null when none is enabled; the result is used for the first
        // fix and the out-of-service fallback.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        mLocationProvider = mLocationManager.getBestProvider(criteria, true);

        mCalibrationIgnore = getResources().getString(R.string.calibration_ignore);

        // Initial provider state; the warning and loading indicators in updateLocation depend on
        // these two flags.
        mGpsEnable = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        mNetWorkEnable = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!mGpsEnable && !mNetWorkEnable) {
            buildUsageStats("gps_is_not_open");
        }

        // If an earlier instance in this process already got through init and calibration was
        // dismissed, skip the calibration screen and show the action bar.
        if (StateFlags.compassInitialized && StateFlags.calibrationDismissed) {
            showCalibration(false);
            getSupportActionBar().show();
        }
        // Set after the check, so the skip only applies to instances created later in the same
        // process.
        StateFlags.compassInitialized = true;
        // Fills the height label ids and parses the height table from assets.
        initHeightData();
    }

    /**
     * Resets the labels to generic latitude and longitude, the values to "----", and clears
     * hasShowCoordinates; does nothing in MDM mode.
     */
    private void initCoordinates() {
        if (mOnlyShowCompass) {
            return;
        }
        hasShowCoordinates = false;
        mLatitude.setText(R.string.location_latitude);
        mLatitude.setContentDescription(getString(R.string.location_latitude));
        mLongitude.setText(R.string.location_longitude);
        mLongitude.setContentDescription(getString(R.string.location_longitude));
        mLatitudeValue.setText("----");
        mLatitudeValue.setContentDescription("----");
        mLongitudeValue.setText("----");
        mLongitudeValue.setContentDescription("----");
    }

    /**
     * Picks the hemisphere label from the sign and formats the absolute value; zero counts as
     * north or east. Example latitude -12.5: south label and getLocationString(12.5), giving
     * 12°30'0".
     */
    private void showCoordinates(final double latitude, final double longitude) {
        hasShowCoordinates = true;
        String text;
        if (latitude >= 0) {
            text = getString(R.string.location_north);
            mLatitude.setText(text);
            mLatitude.setContentDescription(text);
            text = getLocationString(latitude);
            mLatitudeValue.setText(text);
            mLatitudeValue.setContentDescription(text);
        } else {
            text = getString(R.string.location_south);
            mLatitude.setText(R.string.location_south);
            mLatitude.setContentDescription(text);
            text = getLocationString(latitude * -1.0);
            mLatitudeValue.setText(text);
            mLatitudeValue.setContentDescription(text);
        }
        if (longitude >= 0) {
            text = getString(R.string.location_east);
            mLongitude.setText(text);
            mLongitude.setContentDescription(text);
            text = getLocationString(longitude);
            mLongitudeValue.setText(text);
            mLongitudeValue.setContentDescription(text);
        } else {
            text = getString(R.string.location_west);
            mLongitude.setText(text);
            mLongitude.setContentDescription(text);
            text = getLocationString(longitude * -1.0);
            mLongitudeValue.setText(text);
            mLongitudeValue.setContentDescription(text);
        }
        // A fix is on screen, so both the loading animation and the warning icon are hidden.
        showLoadingView(View.GONE);
        showWarning(View.GONE);
    }

    /**
     * Appends on every call, so calling it twice would duplicate the list; init calls it once
     * through initHeightData.
     */
    private void initHeightString() {
        mHeightString.add(R.string.altitude_sea_level);
        mHeightString.add(R.string.altitude_venus_sculpture);
        mHeightString.add(R.string.altitude_michaelangelo_david);
        mHeightString.add(R.string.altitude_athena_sculpture);
        mHeightString.add(R.string.altitude_white_house);
        mHeightString.add(R.string.altitude_tiananmen);
        mHeightString.add(R.string.altitude_bird_nest);
        mHeightString.add(R.string.altitude_potala_palace);
        mHeightString.add(R.string.altitude_cctv_tower);
        mHeightString.add(R.string.altitude_oriental_pearl);
        mHeightString.add(R.string.altitude_canton_tower);
        mHeightString.add(R.string.altitude_dubai_tower);

        mHeightString.add(R.string.altitude_hengshan);
        mHeightString.add(R.string.altitude_taishan);
        mHeightString.add(R.string.altitude_wuzhishan);
        mHeightString.add(R.string.altitude_huashan);
        mHeightString.add(R.string.altitude_changbaishan);
        mHeightString.add(R.string.altitude_emeishan);

        mHeightString.add(R.string.altitude_mount_fuji);
        mHeightString.add(R.string.altitude_yushan);

        mHeightString.add(R.string.altitude_alps);
        mHeightString.add(R.string.altitude_kilimanjaro);
        mHeightString.add(R.string.altitude_qomolangma);

        mHeightString.add(R.string.altitude_below_sea_level);
    }

    /**
     * Converts density-independent pixels to pixels using the display metrics, truncated to int.
     * Example: at density 3, 16 dp gives 48 px.
     */
    public int dp2px(final float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    private void showLoadingView(final int visibility) {
        mLoad.setVisibility(visibility);
    }

    private void showWarning(final int visibility) {
        mWarning.setVisibility(visibility);
    }

    /**
     * Ends the first calibration phase: the cancel button becomes the ignore button and the 30 s
     * accuracy checks start. It runs at most once per instance, because every caller checks
     * mIsFirstCalibration, which is cleared here.
     */
    private void prepareForFirstShow() {
        mIsFirstCalibration = false;
        if (null != mCalibrateCancel) {
            mCalibrateCancel.setText(mCalibrationIgnore);
        }
        // start validation checking
        mCompassHandler.postDelayed(mAccuracyChecker, CALIBRATION_CHECK_GAP);
    }

    /**
     * A single listener for the orientation, accelerometer and pressure sensors; each event first
     * checks whether calibration can end, then dispatches on the sensor type.
     */
    private class MZSensorEventListener implements SensorEventListener {
        @Override
        public void onSensorChanged(final SensorEvent event) {
            long currentTime = System.currentTimeMillis();
            // Calibration ends when a start was recorded, more than 3 s have passed and accuracy
            // is high. Because mFirstCalibrateTime is never reset, this holds on every later event
            // too; showCalibration only acts when the compass is invisible, so repeats do nothing.
            if (mFirstCalibrateTime != 0 && (currentTime - mFirstCalibrateTime) > CALIBRATION_SHOW_GAP
                    && mAccuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {
                if (null != mCompassView && mCompassView.getVisibility() == View.INVISIBLE) {
                    Log.d(TAG, "Calibrate successfully!");
                    showCalibration(false);
                }
                if (mIsFirstCalibration) {
                    prepareForFirstShow();
                }
            }
            switch (event.sensor.getType()) {

                case Sensor.TYPE_ORIENTATION:
                    final float rawDirection = event.values[0];
                    // Kept up to date even while drawing is stopped, so the dial resumes toward
                    // the current heading.
                    mTargetDirection = normalizeDegree(rawDirection);
                    if (null == mCompassView) {
                        return;
                    }
                    if (mStopDrawing) {
                        return;
                    }
                    // take the shorter way round the circle
                    float targetDirection = mTargetDirection;
                    // Takes the shorter way round the circle. Example: current 350, target 10,
                    // difference -340 is below -180, so the target becomes 370 and the step is +20
                    // instead of -340.
                    if (targetDirection - mCurrentDirection > 180) {
                        targetDirection -= 360;
                    } else if (targetDirection - mCurrentDirection < -180) {
                        targetDirection += 360;
                    }
                    float deltaDirection = targetDirection - mCurrentDirection;
                    if (Math.abs(deltaDirection) > MAX_ROATE_DEGREE) {
                        deltaDirection = (deltaDirection > 0.0f) ? MAX_ROATE_DEGREE : -MAX_ROATE_DEGREE;
                    }
                    // The default AccelerateInterpolator returns the square of its input, so the
                    // heading moves 16% (0.4) or 9% (0.3) of the gap. Example: current 350, target
                    // 370 gives 350 + 20 × 0.16 = 353.2.
                    mCurrentDirection = normalizeDegree(mCurrentDirection
                            + ((targetDirection - mCurrentDirection)
                            * mInterpolator.getInterpolation(Math.abs(deltaDirection) >= MAX_ROATE_DEGREE ? 0.4f
                                    : 0.3f)));
                    // Redraws only on changes above 0.05 degree; headings just under 360 snap to 0
                    // so the int cast shows 0 rather than 359 near north.
                    if (Math.abs(mLastDirection - mCurrentDirection) > 0.05) {
                        if(mCurrentDirection < 360.0f && mCurrentDirection > 359.5) {
                            mCurrentDirection = 0;
                        }
                        mCompassView.setCurrentAngle((int)mCurrentDirection);
                        mLastDirection = mCurrentDirection;
                    }
                    break;
                case Sensor.TYPE_ACCELEROMETER:
                    // During the first calibration, any axis above 18 m/s², well beyond gravity's
                    // roughly 9.8, counts as the calibration shake and records its time once.
                    if (mIsFirstCalibration && !mHasRecordFirstCalibrate) {
                        if (Math.abs(event.values[0]) > 18 || Math.abs(event.values[1]) > 18
                                || Math.abs(event.values[2]) > 18) {
                            Log.d(TAG, "Start to calibrate");
                            mFirstCalibrateTime = System.currentTimeMillis();
                            mHasRecordFirstCalibrate = true;
                        }
                    }
                    break;
                case Sensor.TYPE_PRESSURE:
                    updatePressure(event.values[0]);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
            switch (sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    break;
                case Sensor.TYPE_ORIENTATION:
                    mAccuracy = accuracy;
                    Log.d(TAG, "onAccuracyChanged accuracy = " + accuracy);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Registers the listener with each provider the device has, at a 1000 ms minimum interval and
     * zero minimum distance; used when a provider comes back on, and leaves
     * mGpsLocationListenerRequested unchanged.
     */
    private void requestLocationUpdates() {
        if (mGpsLocationListener == null || mOnlyShowCompass) {
            return;
        }
        if (mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0,
                    mGpsLocationListener);
        }
        if (mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mGpsLocationListener);
        }
    }

    /**
     * Maps inputs from -360 upward into [0, 360). Example: -20 gives 340 and 370 gives 10; Java's
     * % keeps the sign, so -400 would give -40.
     */
    private float normalizeDegree(final float degree) {
        return (degree + 360.0f) % 360.0f;
    }

    @Override
    protected void onChildPause() {
        mStopDrawing = true;
        if (mSensorListenerRegistered) {
            if (mOrientationSensor != null || mAcceleraSensor != null || mPressureSensor != null) {
                mSensorManager.unregisterListener(mSensorListener);
            }
        }
        if (mGpsLocationListenerRequested) {
            if (mGpsLocationListener != null && !mOnlyShowCompass) {
                mLocationManager.removeUpdates(mGpsLocationListener);
            }
        }

        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }

        if (mPermissionHelper != null) {
            mPermissionHelper.dismiss();
        }
    }

    @Override
    protected void onChildDestroy() {
        mCompassHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onChildResume() {
        if (mPermissionHelper != null && mPermissionHelper.requestFromActivity(this, mPermissions, PERMISSIONS_REQUEST_CODE)) {
            startRequestLocation();
        }
    }

    @Override
    protected void onChildStart() {

    }

    @Override
    protected void onChildStop() {

    }

    @Override
    protected void onChildRestart() {
        // Re-reads provider state on return, for example from the settings screen opened by the
        // warning dialog.
        mGpsEnable = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        mNetWorkEnable = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!mGpsEnable && !mNetWorkEnable) {
            buildUsageStats("gps_is_not_open");
        }
    }

    @Override
    protected boolean setFullScreen() {
        // Full screen is requested when the navigation bar is visible.
        return SystemBarUtils.isNavigationBarVisible(this);
    }

    private void setGpsEnable(final boolean enable) {
        mGpsEnable = enable;
    }

    private void setNetWorkEnable(final boolean enable) {
        mNetWorkEnable = enable;
    }

    /**
     * Clamps to 307 to 1100 before formatting with two decimals and the unit. Example: 250 shows
     * as 307.00; 1013.256 shows as 1013.26 under DecimalFormat's default half-even rounding.
     */
    public void updatePressure(final float value) {
        float pressure = value;
        if (307 >= pressure) {
            pressure = 307;
        } else if (1100 <= pressure) {
            pressure = 1100;
        }
        DecimalFormat df = new DecimalFormat(mPattern);
        df.getRoundingMode();
        String content = df.format(pressure) + " " + mPressureUnit;
        mPressureValue.setText(content);
    }

    /**
     * Parses assets/height.xml into mHeights; any exception is swallowed and mHeights keeps its
     * earlier value, an empty list on first use.
     */
    public void initHeightData() {
        initHeightString();
        try {
            HeightXmlParser parser = new HeightXmlParser();
            InputStream stream = getAssets().open("height.xml");
            mHeights = parser.parse(stream);
            stream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Compass visibility serves as the calibration state. INVISIBLE means the calibration screen
     * is up. Showing happens only from VISIBLE and hiding only from INVISIBLE, so repeated calls
     * do nothing. Any hide request sets StateFlags.calibrationDismissed, even when nothing was
     * on screen.
     */
    private void showCalibration(final boolean show) {
        if (!show) {
            StateFlags.calibrationDismissed = true;
        }
        if (show && mCompassView.getVisibility() == View.VISIBLE) {
            showLoadingView(View.GONE);
            showWarning(View.GONE);
            mCalibrateContainer.setVisibility(View.VISIBLE);
            mLayout.setVisibility(View.INVISIBLE);
            mCompassView.setVisibility(View.INVISIBLE);
            sendAccessibilityEvent(mCalibrateContainer, AccessibilityEvent.TYPE_VIEW_SELECTED,
                    getString(R.string.compass_calibration_start));
            buildUsageStats("compass_calibration");
        } else if (!show && mCompassView.getVisibility() == View.INVISIBLE) {
            mLayout.setVisibility(View.VISIBLE);
            mCompassView.setVisibility(View.VISIBLE);
            mCalibrateContainer.setVisibility(View.INVISIBLE);
            sendAccessibilityEvent(mCompassView, AccessibilityEvent.TYPE_VIEW_SELECTED,
                    getString(R.string.compass_calibration_finish));
        }
    }

    /**
     * Set in startRequestLocation and read in onChildPause, so listeners are only unregistered
     * after a registration attempt.
     */
    private boolean mSensorListenerRegistered = false;
    private boolean mGpsLocationListenerRequested = false;

    /**
     * Shows the provider's last known fix first so the screen has data before updates arrive, then
     * registers location updates and the sensors at the fastest rate, and finally lets the dial
     * move.
     */
    private void startRequestLocation() {
        autoHideToolbarAndSystemUi();
        if (mLocationProvider != null && !mOnlyShowCompass) {
            Location location = mLocationManager.getLastKnownLocation(mLocationProvider);
            updateLocation(location, false);
        }

        if (mGpsLocationListener != null && !mOnlyShowCompass) {
            if (mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0,
                        mGpsLocationListener);
            }
            if (mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mGpsLocationListener);
            }
            mGpsLocationListenerRequested = true;
        }

        if (mOrientationSensor != null) {
            boolean success = mSensorManager.registerListener(mSensorListener, mOrientationSensor,
                    SensorManager.SENSOR_DELAY_FASTEST);
            if (success) {
                buildUsageStats("compass_direction");
            }
            mSensorListenerRegistered = true;
        }
        if (mAcceleraSensor != null) {
            mSensorManager.registerListener(mSensorListener, mAcceleraSensor, SensorManager.SENSOR_DELAY_FASTEST);
            mSensorListenerRegistered = true;
        }
        if (mPressureSensor != null) {
            mSensorManager.registerListener(mSensorListener, mPressureSensor, SensorManager.SENSOR_DELAY_FASTEST);
            mSensorListenerRegistered = true;
        }
        mStopDrawing = false;
    }

    /**
     * While the calibration screen is up, it only sets the coordinates, loading or warning state.
     * Otherwise, with a provider on, a null fix keeps shown coordinates or shows loading. With
     * both providers off it resets the text and makes the row clickable for the settings dialog.
     * Every caller passes needForceUpdate false, so the reset always happens there.
     */
    private void updateLocation(Location location, boolean needForceUpdate) {
        if (mOnlyShowCompass) {
            Log.i("CompassActivity", "OnlyShowCompass can not updateLocation!");
            return;
        }
        Log.i("CompassActivity", "updateLocation");
        if (mCompassView.getVisibility() == View.INVISIBLE) {
            // update and show information
            showLoadingView(View.GONE);
            showWarning(View.GONE);
            if (location != null) {
                showCoordinates(location.getLatitude(), location.getLongitude());
            } else {
                boolean locationEnabled = mGpsEnable || mNetWorkEnable;
                if (locationEnabled){
                    showLoadingView(View.VISIBLE);
                    showWarning(View.GONE);
                }else {
                    showLoadingView(View.GONE);
                    showWarning(View.VISIBLE);
                }
            }
        } else {
            boolean enable = mGpsEnable || mNetWorkEnable;

            if (location == null && hasShowCoordinates && enable) {
                // keep the coordinates already shown
                return;
            } else if (enable) {
                if (location == null) {
                    if (true != needForceUpdate) {
                        initCoordinates();
                    }
                    // Not clickable while location is on; the click listener would return early in
                    // that state anyway.
                    mCoordinatesLayout.setClickable(false);
                    showLoadingView(View.VISIBLE);
                    showWarning(View.GONE);
                } else {
                    mCoordinatesLayout.setClickable(false);
                    showLoadingView(View.GONE);
                    showWarning(View.GONE);

                    showCoordinates(location.getLatitude(), location.getLongitude());
                }
            } else {
                if (true != needForceUpdate) {
                    initCoordinates();
                }
                mCoordinatesLayout.setClickable(true);
                showLoadingView(View.GONE);
                showWarning(View.VISIBLE);
            }
        }
    }

    @Override
    protected boolean handleContentTouch() {
        processToolbar();
        return true;
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        // On regaining focus with the calibration screen up, the calibration announcement is
        // repeated after 1.5 s.
        if (hasFocus) {
            if (null != mCalibrateContainer && mCalibrateContainer.getVisibility() == View.VISIBLE &&
                    null != mCalibrationTip) {
                mCompassHandler.postDelayed(mCalibrationTip, 1500);
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public String getClassName() {
        return CompassActivity.class.getName();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The permission dialog is rebuilt so it matches the new configuration.
        if (mPermissionHelper != null) {
            mPermissionHelper.recreateDialog(CompassActivity.this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // An empty result or a refused first permission closes the activity after 200 ms via
            // mFinishRunnable.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                mCompassHandler.postDelayed(mFinishRunnable, 200);
            }
        }
    }

    /**
     * Posts mAutoHideControlPanels on the decor view after 500 ms; called at the start of
     * startRequestLocation.
     */
    void autoHideToolbarAndSystemUi() {
        getWindow().getDecorView().postDelayed(mAutoHideControlPanels, 500);
    }
}
