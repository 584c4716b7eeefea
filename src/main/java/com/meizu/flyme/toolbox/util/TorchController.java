/*
 * Switches the flashlight through one of two paths chosen by the static isMeizuDevice flag. On
 * that path it uses a MeizuCamera object through MeizuCameraProxy, with brightness levels when
 * torchSupported; otherwise it uses the standard CameraManager torch mode. The first constructor
 * call computes torchSupported and, as a side effect, isMeizuDevice. Every instance registers
 * availability and torch callbacks that forward events for its cameraId to torchListener until
 * unregisterCallbacks removes them. turnOnTorch, setFlashLevel, turnOffTorch and releaseCamera
 * lock on the class, and torchEnabled is updated both by those calls and by the callbacks.
 */
package com.meizu.flyme.toolbox.util;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import com.meizu.common.util.CommonUtils;

public class TorchController {

    /**
     * Whether MeizuCamera supports setting the flash light level.
     */
    private static Boolean torchSupported;

    /**
     * Whether MeizuCamera has special method.
     */
    private static Boolean specialModeSupported;

    /**
     * Set only inside checkMeizuSupport, so it keeps the value found during the first
     * construction.
     */
    private static boolean isMeizuDevice = false;

    /**
     * Torch has been on
     */
    public boolean torchOn;

    /**
     * Stays -1 until initCamera reads the real maximum, which it only does when torchSupported is
     * true.
     */
    private int maxLevel = -1;

    /**
     * Proxy of MeizuCamera
     */
    private Object cameraProxy;

    private TorchStateListener torchListener;

    private boolean torchEnabled;

    public FlashErrorListener cameraUseListener;

    private String cameraId = "0";
    private CameraManager.AvailabilityCallback availabilityCallback;
    private CameraManager.TorchCallback torchCallback;

    public TorchController(Context context) {
        // torchSupported is static, so the support check runs once per process.
        if(torchSupported==null){
            torchSupported = checkMeizuSupport();
        }
    	CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (availabilityCallback == null) {
            availabilityCallback = new CameraManager.AvailabilityCallback() {
                @Override
                public void onCameraAvailable(String cameraId) {
                	Log.i("TorchController", "onCameraAvailable cameraId:" + cameraId);
                    if (TextUtils.equals(cameraId, TorchController.this.cameraId)) {
                        if (torchListener != null) {
                            torchListener.onCameraAndTorchModeAvailable(true);
                        }
                    }
                }

                @Override
                public void onCameraUnavailable(String cameraId) {
                	Log.i("TorchController", "onCameraUnavailable cameraId:" + cameraId);
                    if (TextUtils.equals(cameraId, TorchController.this.cameraId)) {
                        if (torchListener != null) {
                            torchListener.onCameraAndTorchModeAvailable(false);
                        }
                    }
                }
            };
            // A null handler delivers callbacks on the looper of the constructing thread.
            manager.registerAvailabilityCallback(availabilityCallback, null);
        }
        if (torchCallback == null) {
            torchCallback = new CameraManager.TorchCallback() {
                @Override
                public void onTorchModeChanged(String cameraId, boolean enabled) {
                	Log.i("TorchController", "onTorchModeChanged cameraId:" + cameraId + ",enabled:" + enabled);
                    // torchEnabled follows the reported state only while a listener is set.
                    if (TextUtils.equals(cameraId, TorchController.this.cameraId)) {
                        if (torchListener != null) {
                        	torchListener.onTorchModeChanged(enabled);
                            if (enabled) {
                                torchEnabled = true;
                            } else {
                                torchEnabled = false;
                            }
                        }
                    }
                }

                @Override
                public void onTorchModeUnavailable(String cameraId) {
                	Log.i("TorchController", "onTorchModeUnavailable cameraId:" + cameraId);
                    if (TextUtils.equals(cameraId, TorchController.this.cameraId)) {
                        if (torchListener != null) {
                        	torchListener.onCameraAndTorchModeAvailable(false);
                        }
                    }
                }
            };
            manager.registerTorchCallback(torchCallback, null);
        }
    }

    /**
     * Whether Meizu could use their torch mode.
     * @return
     */
    private boolean checkMeizuSupport() {
        // International products return false before isMeizuDevice is touched, so they use the
        // CameraManager path.
        if (CommonUtils.isProductInternational()) {
            return false;
        }
        if ("Meizu".equals(Build.MANUFACTURER)) {
            isMeizuDevice = true;
        }
        // 从build中取到mzModel信息
        Object mzModelName = Reflector.forName("android.os.BuildExt").getFieldValue("MZ_MODEL");
        // A value other than "unknown" marks the device as Meizu even if the manufacturer check
        // failed. isMeizuDevice can thus be true while this returns false, which sends turnOnTorch
        // to openTorch without levels.
        if (!"unknown".equals(mzModelName)) {
            isMeizuDevice = true;
            if(DeviceUtils.isSpecialModel()) {
                return false;
            } else {
                boolean alive = false;
                try {
                    // true means the proxy can set a flash level; any lookup failure leaves false.
                    alive = Reflector.forName("com.meizu.camera.MeizuCamera").findSimilarMethod("setFlashLightLevel", int.class, int.class) != null;
                } catch (Exception e) {
                }

                return alive;
            }
        }
        return false;
    }

    public boolean isTorchSupported() {
        // Unboxes the static value set by the first constructor.
        return torchSupported;
    }

    private void turnOffHardwareTorch(Context context){
        // Skips the call when no torch is known to be on.
        if (!torchEnabled){
            return;
        }
    	CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		try {
			manager.setTorchMode("0", false);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}

    }

    private boolean turnOnHardwareTorch(Context context) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            manager.setTorchMode("0", true);
        } catch (CameraAccessException e) { //独占摄像头异常
            // Returning false here makes turnOnTorch stop before notifying or setting
            // torchEnabled.
            if (cameraUseListener != null){
                cameraUseListener.isCameraUse(true);
            }
            return false;
        }
        return true;
    }
    
    public void setTorchListener(TorchStateListener listener) {
    	torchListener = listener;
    }

    public void unregisterCallbacks(Context context) {
    	CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    	if (availabilityCallback != null) {
            manager.unregisterAvailabilityCallback(availabilityCallback);
        }
    	if (torchCallback != null) {
    		manager.unregisterTorchCallback(torchCallback);
    	}
    }

    public interface TorchStateListener {
    	void onTorchModeChanged(boolean enable);
        void onTorchChange(boolean on);
        void onCameraAndTorchModeAvailable(boolean available);
        void torchOn();
        void torchOff();
    }

    public void setSpecialFlashMode(boolean mode) {
        if (cameraProxy != null) {
            // The lookup result is cached statically, so only the first call with an open camera
            // pays for reflection.
            if (specialModeSupported == null) {
                try {
                    specialModeSupported = Reflector.forName("com.meizu.camera.MeizuCamera").findSimilarMethod("setSpecialFlashLightMode", int.class) != null;
                } catch (Exception e) {
                    Log.e("TorchController", "Get method <setSpecialFlashLightMode> on MeizuCamera failed, e -> " + e.getMessage());
                    specialModeSupported = false;
                }
            }
            if (specialModeSupported) {
                try {
                    // 1 enables the special mode and -1 disables it; a failing call is only
                    // logged.
                    Reflector.forInstance(cameraProxy).invoke("setSpecialFlashLightMode", mode ? 1 : -1);
                } catch (Exception e) {
                    Log.e("TorchController", "Call setSpecialFlashLightMode failed, e -> " + e.getMessage());
                }
            }
        }
    }

    /**
     * @param isNotifyState notify ui state
     */
    public void turnOnTorch(float brightness, boolean isNotifyState, MeizuCameraProxy.ErrorCallbackHandler errorCallbackHandler, Context context) {
       synchronized (TorchController.class) {
            if (!isMeizuDevice) {
            	if (!turnOnHardwareTorch(context)) {
                    return;
                }
            } else {
                // initCamera returns true only when a camera proxy is open, reusing an existing
                // one.
                if(!initCamera(errorCallbackHandler)) {
                    return;
                }
                if (torchSupported && cameraProxy != null) {
                    try {
                        // brightness is a fraction of the maximum: with maxLevel 10 and brightness
                        // 0.35 the level is Math.round(3.5) = 4.
                        int level = Math.round(maxLevel * brightness);
                        MeizuCameraProxy.setFlashLightLevel(cameraProxy, level);
                        MeizuCameraProxy.openFlashLight(cameraProxy);
                    } catch (Exception e) {
                        // A failure here is reported as the camera being in use and leaves
                        // torchEnabled unchanged.
                        if (cameraUseListener != null) {
                            cameraUseListener.isCameraUse(true);
                        }
                        return;
                    }
                } else {
                    if (cameraProxy != null) {
                        MeizuCameraProxy.openTorch(cameraProxy);
                    }
                }
            }
           // isNotifyState only controls the torchOn callback; torchEnabled is set either way.
           if (torchListener != null) {
               if(isNotifyState){
                   torchListener.torchOn();
               }
           }
           torchEnabled = true;
        }
    }

    public boolean isMeizuDeviceFlag() {
        return isMeizuDevice;
    }

    public void setFlashLevel(float brightness) {
        Log.d("TorchController","setFlashLightLevel: levelPercent="+brightness);
        synchronized (TorchController.class){
            // No-op unless a camera is open and levels are supported, which also means initCamera
            // has set maxLevel.
            if (torchSupported && cameraProxy != null) {
                int level = Math.round(maxLevel * brightness);
                Log.d("TorchController", "setFlashLightLevel: mMaxLevel=" + maxLevel +" level="+level);
                MeizuCameraProxy.setFlashLightLevel(cameraProxy, level);
            }
        }

    }

    public void turnOffTorch(boolean isNotifyState, Context context) {
        synchronized (TorchController.class){
            if (!isMeizuDevice) {
               turnOffHardwareTorch(context);
            } else {
                // The notify flag doubles as the release flag: false closes the light but keeps
                // the camera open for the next turnOnTorch.
                releaseCamera(isNotifyState);
            }
            if (torchListener != null) {
                if(isNotifyState){
                    torchListener.torchOff();
                }
            }
            torchEnabled = false;
        }

    }

    public boolean initCamera(MeizuCameraProxy.ErrorCallbackHandler handler){
        // Not locked itself; turnOnTorch calls it inside the class lock.
        if(cameraProxy == null){
            try {
                cameraProxy = MeizuCameraProxy.openCamera();
                // If opening or setting the error callback throws, the proxy is dropped and the
                // listener is told the camera is in use.
                MeizuCameraProxy.setErrorCallback(cameraProxy, handler);
            } catch (Exception e) {
                Log.e("TorchController", "init meizu camera failed, " +e.getMessage());
                if (cameraUseListener != null) {
                    cameraUseListener.isCameraUse(true);
                }
                cameraProxy = null;
                return false;
            }
            if (maxLevel == -1 && torchSupported) {
                maxLevel = MeizuCameraProxy.getMaxFlashLightLevel(cameraProxy);
            }
            // Flash events from the proxy keep torchOn current and clear torchEnabled when the
            // light goes off; they never set it.
            MeizuCameraProxy.setFlashLightListener(cameraProxy, new MeizuCameraProxy.FlashLightListenerHandler() {
                @Override
                public void onFlashLight(boolean open) {
                    Log.i("TorchController", "MeizuCameraProxy onFlashLight enabled = " + open);
                    torchOn = open;
                    if (torchListener != null) {
                        torchListener.onTorchChange(open);
                    }
                    if (!open) {
                        torchEnabled = false;
                    }
                }
            });
            return true;
        }
        return true;
    }

    public void releaseCamera(boolean release) {
        synchronized (TorchController.class) {
            if (cameraProxy != null) {
                // Closes through the same API used to open: the level-capable light or the plain
                // torch.
                if (torchSupported) {
                    MeizuCameraProxy.closeFlashLight(cameraProxy);
                } else {
                    MeizuCameraProxy.closeTorch(cameraProxy);
                }

                if (release) {
                    MeizuCameraProxy.release(cameraProxy);
                    // Clearing the field makes the next initCamera open a fresh camera.
                    cameraProxy = null;
                }
            }
        }
    }

    public boolean isTorchEnabled(){
        return torchEnabled;
    }

    public void setCameraUseListener(FlashErrorListener listener) {
        cameraUseListener = listener;
    }

    public interface FlashErrorListener {
        void isCameraUse(boolean isUse);
    }

}
