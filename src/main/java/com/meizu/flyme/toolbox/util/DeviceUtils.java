/*
 * Answers device questions by reading Android system properties, hidden framework fields and
 * hidden static methods through Reflector, and also sets navigation bar colour. Most reads go
 * through getSystemProperty, which turns any reflection failure into the caller's default. The
 * model, international, flash-lamp, fingerprint and vm-name answers are computed on first call and
 * kept in static fields for the life of the process, so a later property change is not seen.
 */
package com.meizu.flyme.toolbox.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DeviceUtils {

	private static String flymeModel;
	private static String vmName;

	private static Boolean internationalFlag;
	private static Boolean flashLampSupported;
	private static Boolean hbdFingerprint;

	/**
	 * 设置NavigationBar颜色。
	 *
	 * @param window
	 * @param color
	 */
	public static void setNavBarColor(Window window, int color) {
		//需要先清除窗口的半透明状态FLAG_TRANSLUCENT_NAVIGATION
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		window.setNavigationBarColor(color);
	}

	/* *
	 * Gets the flymeModel property.
	 *
	 * @return
	 */
	public static String getFlymeModel() {
		// The result is cached even when both properties are empty, so an empty model is returned
		// on every later call without reading again.
		if (flymeModel == null) {
			String model = "";
			try {
				model = getSystemProperty("ro.product.flyme.model", "");
				// The vendor key is only read when the first key gives an empty value.
				if (TextUtils.isEmpty(model)) {
					model = getSystemProperty("ro.vendor.product.flyme.model", "");
				}
			} catch (Exception e) {
			}
			flymeModel = model;
		}
		return flymeModel;
	}

	/* *
	 * Whether is a product for international market.
	 *
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static boolean isProductInternational() {
		if (internationalFlag == null) {
			try {
				// Calls a static no-argument method looked up at runtime; any failure, such as the
				// class being absent, caches false.
				internationalFlag = (Boolean) Reflector.forName("android.os.BuildExt")
						.invoke("isProductInternational").get();
			} catch (Exception e) {
				internationalFlag = false;
			}
		}
		return internationalFlag;
	}

	/**
	 * Whether is the device flyme model is "m1813"
	 *
	 * @return
	 */
	public static boolean isM1813() {
		try {
			// Compares ignoring case, so "M1813" matches as well.
			return "m1813".equalsIgnoreCase(getFlymeModel());
		} catch (Exception e) { // ignore
		}
		return false;
	}

	public static boolean isSpecialModel() {
		// Unlike the cached checks this reads both properties on every call; comparisons are exact
		// and case-sensitive, and either match is enough.
		return TextUtils.equals(getSystemProperty("ro.product.model", ""), "M571C") ||
				TextUtils.equals(getSystemProperty("ro.product.mobile.name", ""), "M81C");
	}

	/**
	 * Whether is support flash lamp effect.
	 *
	 * @return
	 */
	public static boolean isSupportFlashLampEffects() {
		if (flashLampSupported == null) {
			try {
				// Reads a static field by name; any exception caches false so the lookup is not
				// retried.
				flashLampSupported = (Boolean) Reflector.forName("flyme.config.FlymeFeature")
						.getFieldValue("SHELL_FLASHLAMP_EFFECTS_SUPPORT");
				Log.i("ReflectUtil", "      isSupportFlashLampEffects, reflect value = " + flashLampSupported);
			} catch (Exception e) {
				flashLampSupported = false;
			}
		}
		return flashLampSupported;
	}

	/**
	 * Whether the model is not one of the excluded models.
	 *
	 * @return
	 */
	public static boolean isModelNotExcluded() {
		String model = Reflector.forName("android.os.SystemProperties").invoke("get", "ro.product.model").toString();
		// Every comparison against model is exact and case-sensitive, so an upper-case value only
		// matches where the listed string is upper case too.
		return !TextUtils.equals("", "m1710") && !TextUtils.equals(model, "m710") && !TextUtils.equals("", "m1741")
				&& !TextUtils.equals(model, "m741") && !TextUtils.equals("", "m1792") && !TextUtils.equals(model, "m1792")
				&& !TextUtils.equals("", "m1792l") && !TextUtils.equals(model, "M1792L") && !TextUtils.equals("", "m1712")
				&& !TextUtils.equals(model, "m1712") && !TextUtils.equals("", "m92") && !TextUtils.equals(model, "M3X")
				&& !TextUtils.equals("", "m88") && !TextUtils.equals(model, "m88") && !TextUtils.equals("", "m1891")
				&& !TextUtils.equals(model, "m1891") && !TextUtils.equals("", "m1813") && !TextUtils.equals(model, "m1813");
	}

	public static boolean isLwFeedbackSupported() {
		String model = getFlymeModel();
		Log.d("lwFeedback", "lwFeedback: flavor=" + " model=" + model);
		// All names except "m1891" are compared ignoring case; "m1891" must match exactly.
		return "m1881".equalsIgnoreCase(model) || TextUtils.equals(model, "m1891") || "m1871".equalsIgnoreCase(model) || "m1872".equalsIgnoreCase(model) || "m1882".equalsIgnoreCase(model) || "m1892".equalsIgnoreCase(model) || "m1971".equalsIgnoreCase(model) || "m1973".equalsIgnoreCase(model)
				|| "m1928".equalsIgnoreCase(model) || "m2091".equalsIgnoreCase(model) || "m2081".equalsIgnoreCase(model) || "m2191".equalsIgnoreCase(model) || "m2181".equalsIgnoreCase(model) || "m2172".equalsIgnoreCase(model) || "m2192".equalsIgnoreCase(model) || "m2182".equalsIgnoreCase(model);
	}

	public static boolean isHbdFingerprint() {
		if (hbdFingerprint == null) {
			// Only the exact string "true" counts; a missing property falls back to "false", and
			// the answer is cached.
			hbdFingerprint = "true".equals(getSystemProperty("persist.sys.fingerprint.hbd", "false"));
		}
		return hbdFingerprint;
	}

	public static String getSystemProperty(String key, String defaultValue) {
		try {
			// Invokes the static get(String, String); a missing property yields defaultValue from
			// that call, and any reflection failure yields it from the catch.
			return (String) Reflector.forName("android.os.SystemProperties")
					.invoke("get", key, defaultValue)
					.get();
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static boolean performLwHapticFeedback(View view, int feedbackConstant) {
		Log.d("ReflectUtil", "performHapticFeedbackLw: lwFeedback=" + isLwFeedbackSupported());
		// The return value reports whether feedback was requested, not what performHapticFeedback
		// returned.
		if (isLwFeedbackSupported()) {
			view.performHapticFeedback(feedbackConstant);
			return true;
		}
		return false;
	}

	public static int getDensityDevice() {
		Reflector reflector = Reflector.forName("android.util.DisplayMetrics");
		return (Integer) reflector.getFieldValue("DENSITY_DEVICE_STABLE");
	}

	public static boolean isMdmUser(Context context) {
		try {
			// Only the property value is cached; when it is empty the Settings lookup below runs
			// on every call.
			if (vmName == null) {
				vmName = getSystemProperty("persist.sys.vm.name", "");
			}
			if(!TextUtils.isEmpty(vmName)){
				// A non-empty vm name decides alone: only "cell1" counts.
				return "cell1".equals(vmName);
			}else{
				String currentUserName = Settings.System.getString(context.getContentResolver(), "mz_current_user_name");
				return !TextUtils.isEmpty(currentUserName) && "mdm".equals(currentUserName);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
