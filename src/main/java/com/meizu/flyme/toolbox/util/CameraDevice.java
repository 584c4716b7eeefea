/*
 * Runs all android.hardware.Camera work on one HandlerThread. The public methods only queue
 * numbered messages to CameraHandler, which owns the single Camera and handles the messages in
 * order. Most calls return at once, but getParameters and closeCamera block their caller on a
 * ConditionVariable until the camera thread has handled their message or 4 s pass. A failed open
 * is retried a few times on the camera thread, and any other failure releases the camera.
 * Listeners hear of state changes either straight from the camera thread or through
 * CallbackHandler, and release tears everything down so the next getInstance starts fresh.
 */
package com.meizu.flyme.toolbox.util;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that runs every android.hardware.Camera call on one background HandlerThread, in the
 * order the calls were queued. Preview and close events go back to listeners through
 * CallbackHandler.
 */
public class CameraDevice {
    /**
     * Volatile so that getInstance's unlocked first check never sees a half-built manager.
     */
    private static volatile CameraDevice instance;
    /**
     * Ids of cameras that report facing back, in the order Camera lists them. Filled once, in the
     * constructor.
     */
    private final List<Integer> backCameraIds;
    private CallbackHandler uiHandler;
    /**
     * The camera thread's only handler. Every public call checks it before queuing.
     */
    private CameraHandler handler;
    private List<CameraListener> listeners;
    /**
     * The single listener set through setCameraListener. It is told before any entry of listeners.
     */
    private CameraListener cameraListener;
    /**
     * Ids of cameras whose facing is anything but back. The list is empty on a device with no
     * front camera, so callers must check its size before indexing.
     */
    private final List<Integer> frontCameraIds;
    private int cameraCount;
    /**
     * Mounting orientation, in degrees, of the last front camera found. Stays 0 when there is
     * none.
     */
    public int frontOrientation;

    /**
     * Reads camera info only through static Camera calls, so building the manager does not open
     * any camera.
     */
    protected  CameraDevice() {
        this.frontOrientation = 0;
        this.backCameraIds = new ArrayList<>();
        this.frontCameraIds = new ArrayList<>();
        // Camera ids are split by facing. Facing 0 (back) goes to backCameraIds and every other
        // value counts as front.
        this.cameraCount = Camera.getNumberOfCameras();
        final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // For example, with camera 0 facing back and camera 1 facing front, backCameraIds becomes
        // [0] and frontCameraIds becomes [1].
        for (int i = 0; i < this.cameraCount; ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                this.backCameraIds.add(i);
            }
            else {
                // With several front cameras, this keeps the orientation of the last one listed.
                this.frontOrientation = cameraInfo.orientation;
                this.frontCameraIds.add(i);
            }
        }
        // This thread owns the Camera object. Every open, preview, parameter and close call runs
        // here, one message at a time.
        final HandlerThread handlerThread = new HandlerThread("Camera Device Handler Thread");
        handlerThread.start();
        this.handler = new CameraHandler(handlerThread.getLooper());
        // Built with no looper, so the callbacks run on the thread that first called getInstance.
        this.uiHandler = new CallbackHandler();
    }


    /**
     * Double-checked locking: only the first caller, or a caller after release, builds a manager.
     */
    public static CameraDevice getInstance() {
        // The unlocked check lets every call after the first skip the lock.
        if (CameraDevice.instance == null) {
            synchronized (CameraDevice.class) {
                if (CameraDevice.instance== null) {
                    CameraDevice.instance = new CameraDevice();
                }
            }
        }
        return CameraDevice.instance;
    }

    /**
     * Drops queued messages (a message already running still finishes), closes the camera and
     * ends the handler thread. After this, getInstance builds a new manager with its own handler
     * thread.
     */
    public void release() {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            // closeCamera blocks until the release message has run or 4 s have passed, so the
            // looper is quit only after that wait.
            this.handler.closeCamera();
            this.handler.getLooper().quitSafely();
        }
        // Takes the same lock as getInstance, so a concurrent getInstance sees either the old
        // manager or null.
        synchronized (CameraDevice.class) {
            if (CameraDevice.instance != null) {
                CameraDevice.instance = null;
            }
        }
    }

    public void startPreview() {
        if (this.handler != null) {
            this.handler.startPreview();
        }
    }

    public void stopPreview() {
        if (this.handler != null) {
            this.handler.stopPreview();
        }
    }

    public List<Integer> getFrontCameraIds() {
        // Returns the manager's own list, not a copy, so a change made by a caller changes the
        // manager's list too.
        return this.frontCameraIds;
    }

    public Camera.Parameters getParameters() {
        if (this.handler != null) {
            // Blocks the caller as CameraHandler.getParameters does.
            return this.handler.getParameters();
        }
        return null;
    }

    /**
     * The open is only queued, so this returns whatever camera was open before the request ran,
     * possibly null. Use onCameraOpened for the result.
     */
    public Camera openCamera(final int cameraId) {
        if (this.handler != null) {
            return this.handler.openCamera(cameraId);
        }
        return null;
    }

    public void setDisplayOrientation(final int displayOrientation) {
        if (this.handler != null) {
            this.handler.setDisplayOrientation(displayOrientation);
        }
    }

    public void closeCamera() {
        if (this.handler != null) {
            this.handler.closeCamera();
        }
    }

    public void setPreviewTexture(final SurfaceTexture previewTexture) {
        if (this.handler != null) {
            this.handler.setPreviewTexture(previewTexture);
        }
    }

    public void setParameters(final Camera.Parameters parameters) {
        if (this.handler != null) {
            this.handler.setParameters(parameters);
        }
    }

    public void takePicture(final PictureCallback pictureCallback) {
        if (this.handler != null) {
            this.handler.takePicture(pictureCallback);
        }
    }

    public void setCameraListener(final CameraListener cameraListener) {
        // Replaces any earlier listener; null stops these notifications.
        this.cameraListener = cameraListener;
    }

    /**
     * When called from CameraHandler this runs on the camera thread, not on the callback handler's
     * thread. Listeners are walked last to first.
     */
    private void notifyCameraOpened(final Camera camera) {
        if (this.cameraListener != null) {
            this.cameraListener.onCameraOpened(camera);
        }
        if (this.listeners != null) {
            for (int i = this.listeners.size() - 1; i >= 0; --i) {
                this.listeners.get(i).onCameraOpened(camera);
            }
        }
    }

    /**
     * onCameraOpened runs on the camera thread and gets null once every open attempt has failed.
     * The other three arrive on the callback handler's looper.
     */
    public interface CameraListener {
        void onCameraClosed();

        void onCameraOpened(final Camera camera);

        void onPreviewStarted();

        void onPreviewStopped();
    }

    /**
     * Message codes: 0 open, 1 start preview, 2 stop preview, 3 set parameters, 4 get parameters,
     * 5 preview display, 6 preview texture, 7 add buffer, 8 preview callback, 9 callback with
     * buffer, 10 display orientation, 11 close, 12 take picture.
     */
    protected class CameraHandler extends Handler {
        /**
         * Callers of getParameters and closeCamera block on this. It opens after codes 11, 4 and
         * 5, or as soon as a message finds no camera.
         */
        private final ConditionVariable openCondition;
        /**
         * Id of the open camera, or -1 when none is open. A retry of the open reuses it.
         */
        private int cameraId;
        /**
         * Volatile because openCamera reads it on the caller's thread while the camera thread
         * writes it.
         */
        private volatile Camera camera;
        /**
         * Shared between threads. setParameters writes it on the caller's thread before code 3
         * runs, and code 4 refreshes it for getParameters.
         */
        private Camera.Parameters parameters;
        /**
         * Volatile because openCamera and closeCamera reset it from the caller's thread while the
         * camera thread counts retries.
         */
        private volatile int retryCount;

        public CameraHandler(final Looper looper) {
            super(looper);
            this.openCondition = new ConditionVariable();
            this.cameraId = -1;
        }

        public Camera openCamera(final int cameraId) {
            // Reset so that each new open request gets the full three retries.
            this.retryCount = 0;
            // The id travels boxed in message.obj and is unboxed when code 0 runs.
            this.obtainMessage(0, cameraId).sendToTarget();
            return this.camera;
        }

        /**
         * Blocks the caller for up to 4000 ms. After a timeout it returns whatever parameters were
         * last stored, which may be stale or null. Calling it on the camera thread would stall
         * that thread for the full wait.
         */
        public Camera.Parameters getParameters() {
            // Closed before sending, so an earlier open() cannot let block() return before this
            // request runs.
            this.openCondition.close();
            this.sendEmptyMessage(4);
            this.openCondition.block(4000L);
            return this.parameters;
        }

        public void startPreview() {
            // Listeners hear that the preview started only after this has returned, through
            // CallbackHandler.
            this.sendEmptyMessage(1);
        }

        public void stopPreview() {
            this.sendEmptyMessage(2);
        }

        public void handleMessage(final Message message) {
            // With no camera open, only code 0 is processed. Any other message is dropped, and the
            // open below releases waiting callers at once. A dropped takePicture does not call
            // onCaptureFailed.
            if (this.camera != null || message.what == 0) {
                try {
                    switch (message.what) {
                        case 0: {
                            Logger.logInfo("CameraDevice", "open cameram RetryCount=" + this.retryCount);
                            try {
                                // A second open while a camera is already open does nothing: no
                                // new camera and no notification.
                                if (this.camera == null) {
                                    // cameraId is assigned before Camera.open runs, so a retry
                                    // reuses the requested id even when the open throws.
                                    this.camera = Camera.open(this.cameraId = (int)message.obj);
                                    // Called directly on the camera thread, not through
                                    // CallbackHandler, so a listener that updates views has to
                                    // post to the main thread itself.
                                    CameraDevice.this.notifyCameraOpened(this.camera);
                                    // A success clears the count, so the next failure starts a
                                    // fresh set of retries.
                                    this.retryCount = 0;
                                }
                            }catch (Exception e){
                                Logger.logInfo("CameraDevice", "open camera fail");
                                // Rethrown so the outer catch can schedule a retry.
                                throw e;
                            }
                            break;
                        }
                        case 1: {
                            Logger.logInfo("CameraDevice", "startPreview");
                            if (this.camera != null) {
                                try {
                                    this.camera.startPreview();
                                }catch (RuntimeException e){
                                    Logger.logInfo("CameraDevice", "Camera startPreview fail");
                                    throw e;
                                }
                            }
                            // Reached only when startPreview returns normally; a throw skips this
                            // notice, and the catch sends a close notice instead.
                            uiHandler.notifyPreviewStarted();
                            break;
                        }
                        case 2: {
                            Logger.logInfo("CameraDevice", "stopPreview");
                            if (this.camera != null) {
                                try {
                                    this.camera.stopPreview();
                                }catch (RuntimeException e){
                                    Logger.logInfo("CameraDevice", "Camera stopPreview fail");
                                    throw e;
                                }
                            }
                            // Skipped when stopPreview throws; the close notice sent by the catch
                            // comes instead.
                            uiHandler.notifyPreviewStopped();
                            break;
                        }
                        case 3: {
                            if (this.camera != null) {
                                // Sends whatever the parameters field holds when this message
                                // runs, not when setParameters was called.
                                this.camera.setParameters(this.parameters);
                                break;
                            }
                            break;
                        }
                        case 4: {
                            if (this.camera != null) {
                                // Stored for getParameters, whose caller the finally block
                                // releases once this case has run.
                                this.parameters = this.camera.getParameters();
                                break;
                            }
                            break;
                        }
                        case 5: {
                            if (this.camera != null) {
                                this.camera.setPreviewDisplay((SurfaceHolder)message.obj);
                                break;
                            }
                            break;
                        }
                        case 6: {
                            if (this.camera != null) {
                                // Queued in call order, so a texture set before startPreview is in
                                // place when the preview starts.
                                this.camera.setPreviewTexture((SurfaceTexture)message.obj);
                                break;
                            }
                            break;
                        }
                        case 7: {
                            if (this.camera != null) {
                                this.camera.addCallbackBuffer((byte[])message.obj);
                                break;
                            }
                            break;
                        }
                        case 8: {
                            if (this.camera != null) {
                                this.camera.setPreviewCallback((Camera.PreviewCallback)message.obj);
                                break;
                            }
                            break;
                        }
                        case 9: {
                            if (this.camera != null) {
                                this.camera.setPreviewCallbackWithBuffer((Camera.PreviewCallback)message.obj);
                                break;
                            }
                            break;
                        }
                        case 10: {
                            if (this.camera != null) {
                                // Unboxed from the Integer that setDisplayOrientation put in
                                // message.obj.
                                this.camera.setDisplayOrientation((int)message.obj);
                                break;
                            }
                            break;
                        }
                        case 11: {
                            Logger.logInfo("CameraDevice", "closeCamera");
                            if (this.camera != null) {
                                try{
                                    this.camera.release();
                                }catch (RuntimeException e) {
                                    Logger.logInfo("CameraDevice", "Camera release fail");
                                    throw e;
                                }
                            }
                            // Cleared together, so that handleMessage drops every later message
                            // except an open.
                            this.camera = null;
                            this.cameraId = -1;
                            // Only queued here; the closeCamera caller is released by the finally
                            // block and may return before the listeners run.
                            uiHandler.notifyCameraClosed();
                            break;
                        }
                        case 12: {
                            final PictureCallback pictureCallback = (PictureCallback)message.obj;
                            // isReady is asked on the camera thread at capture time, not when
                            // takePicture was queued.
                            if (pictureCallback != null && pictureCallback.isReady()) {
                                Logger.logInfo("CameraDevice", "takePicture start");

                                // Only the JPEG callback is passed; the shutter and raw callbacks
                                // are null.
                                this.camera.takePicture(null, null, new PictureCallbackAdapter(pictureCallback));
                                break;
                            }
                            if (pictureCallback != null) {
                                // A callback that is not ready is told at once, on the camera
                                // thread.
                                pictureCallback.onCaptureFailed();
                                break;
                            }
                            break;
                        }
                    }
                    // Skips the trailing open below. The finally block still releases waiters for
                    // codes 11, 4 and 5.
                    return;
                }
                catch (Exception ex) {
                    // Any failure, apart from a failed close, with a camera open releases that
                    // camera and reports it closed. After a failed preview call the caller must
                    // open the camera again.
                    if (message.what != 11 && this.camera != null) {
                        try{
                            this.camera.release();
                        }catch (RuntimeException e) {
                            Logger.logInfo("CameraDevice", "Camera release fail");
                            throw e;
                        }
                        this.camera = null;
                        this.cameraId = -1;
                        // Listeners hear of a close even though nobody called closeCamera.
                        uiHandler.notifyCameraClosed();
                    } else if (this.camera == null) {
                        Logger.logInfo("CameraDevice", "mCamera == null");
                        // Only open failures retry: up to 3 more attempts, 150 ms apart. The sleep
                        // blocks the camera thread, so 4 failed attempts cost about 450 ms plus
                        // the open time.
                        if (message.what == 0 && this.retryCount < 3) {
                            // Counted before the sleep. Failures one to three raise the count to
                            // 1, 2 and 3 and each retries; the fourth failure sees 3 and gives up,
                            // so there are four attempts in all.
                            ++this.retryCount;
                            ThreadUtils.sleep(150L);
                            // Re-sent with the stored id. A closeCamera that arrives first cancels
                            // it through removeMessages(0).
                            this.obtainMessage(0, this.cameraId).sendToTarget();
                            return;
                        } else if (message.what == 0 && this.retryCount >= 3) {
                            // After the last retry fails, listeners get onCameraOpened(null).
                            notifyCameraOpened(this.camera);
                        }
                    }
                    return;
                }finally {
                    // Runs on the normal, retry and failure paths alike, so waiters on codes 11, 4
                    // and 5 are released however the message ended.
                    if (message.what == 11 || message.what == 4 || message.what == 5) {
                        this.openCondition.open();
                    }
                }
            }
            // No camera open: release any caller waiting on the condition
            this.openCondition.open();
        }

        public void setParameters(final Camera.Parameters parameters) {
            // Stored now and read only when code 3 runs, so setParameters(a) then
            // setParameters(b), queued back to back, sends b twice.
            this.parameters = parameters;
            this.sendEmptyMessage(3);
        }

        public void setDisplayOrientation(final int displayOrientation) {
            // The int is boxed into message.obj.
            this.obtainMessage(10, displayOrientation).sendToTarget();
        }

        public void setPreviewTexture(final SurfaceTexture surfaceTexture) {
            this.obtainMessage(6, surfaceTexture).sendToTarget();
        }

        public void takePicture(final PictureCallback pictureCallback) {
            // A null callback is queued too, and code 12 then does nothing.
            this.obtainMessage(12, pictureCallback).sendToTarget();
        }

        /**
         * Cancels queued open retries, then blocks up to 4000 ms until the release has run.
         */
        public void closeCamera() {
            // Closed first, so an earlier open() of the condition cannot end this wait before the
            // close has run.
            this.openCondition.close();
            this.retryCount = 0;
            // Only queued opens are removed. Other queued work stays and runs before code 11.
            this.removeMessages(0);
            this.sendEmptyMessage(11);
            // If 4 s pass first, this returns with the release still possibly pending.
            this.openCondition.block(4000L);
        }

        /**
         * Exceptions from the caller's callback are caught and logged, so they are not thrown on
         * the thread that delivers the picture.
         */
        private class PictureCallbackAdapter implements Camera.PictureCallback {
            private PictureCallback callback;

            public PictureCallbackAdapter(final PictureCallback callback) {
                this.callback = callback;
            }

            public void onPictureTaken(final byte[] array, final Camera camera) {
                try {
                    if (this.callback != null) {
                        // The camera argument is dropped; the caller gets only the JPEG bytes.
                        this.callback.onPictureTaken(array);
                    }
                }
                catch (Exception ex) {
                    // Only the message is logged; the exception is not rethrown.
                    Logger.logError("CameraDevice", "CameraDevicePictureCallback:onPictureTaken failed, " + ex.getMessage());
                }
            }
        }
    }

    /**
     * Its own codes: 1 opened, 2 preview started, 3 preview stopped, 4 closed. These are separate
     * from the CameraHandler codes.
     */
    private class CallbackHandler extends Handler {
        /**
         * Each notify only queues a message, so the camera thread never waits on listener code.
         */
        public void notifyCameraClosed() {
            this.sendEmptyMessage(4);
        }

        public void notifyPreviewStarted() {
            this.sendEmptyMessage(2);
        }

        public void notifyPreviewStopped() {
            this.sendEmptyMessage(3);
        }

        public void handleMessage(final Message message) {
            switch (message.what) {
                case 1: {
                    final Camera camera = (Camera)message.obj;
                    CameraDevice.this.notifyCameraOpened(camera);
                    break;
                }
                case 2: {
                    // The single listener is told first, then the list, last to first.
                    if (CameraDevice.this.cameraListener != null) {
                        CameraDevice.this.cameraListener.onPreviewStarted();
                    }
                    if (CameraDevice.this.listeners != null) {
                        for (int i = CameraDevice.this.listeners.size() - 1; i >= 0; --i) {
                            CameraDevice.this.listeners.get(i).onPreviewStarted();
                        }
                        break;
                    }
                    break;
                }
                case 3: {
                    if (CameraDevice.this.cameraListener != null) {
                        CameraDevice.this.cameraListener.onPreviewStopped();
                    }
                    if (CameraDevice.this.listeners != null) {
                        for (int j = CameraDevice.this.listeners.size() - 1; j >= 0; --j) {
                            CameraDevice.this.listeners.get(j).onPreviewStopped();
                        }
                        break;
                    }
                    break;
                }
                case 4: {
                    if (CameraDevice.this.cameraListener != null) {
                        CameraDevice.this.cameraListener.onCameraClosed();
                    }
                    if (CameraDevice.this.listeners != null) {
                        for (int k = CameraDevice.this.listeners.size() - 1; k >= 0; --k) {
                            CameraDevice.this.listeners.get(k).onCameraClosed();
                        }
                        break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * If isReady is false at capture time, onCaptureFailed is called and no picture is taken.
     * onPictureTaken receives the JPEG bytes.
     */
    public interface PictureCallback {
        void onCaptureFailed();

        void onPictureTaken(final byte[] data);

        /**
         * Asked once, on the camera thread, just before the capture.
         */
        boolean isReady();
    }

}
