/*
 * Shows a live front-camera preview and, on a button tap, captures a still, turns it upright,
 * mirrors it, saves it as a JPEG and opens a viewer screen with the file's path. onViewCreated
 * sets up the views, picks the output folder and a single-thread executor, then posts the button
 * wiring and camera binding so they run once the preview view is attached. startCamera binds
 * Preview and ImageCapture to this fragment's lifecycle on the main thread. The capture callback
 * does the bitmap work on cameraExecutor and switches to the main thread only to navigate. It uses
 * the companion's folder, file-name and bitmap helpers.
 */
package com.meizu.flyme.toolbox.fragment.mirror

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.MediaScannerConnection
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.window.WindowManager
import com.meizu.flyme.toolbox.activity.MirrorNewActivity
import com.ruiwei.rv.toolbox.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class MirrorXFragment : Fragment() {

    /**
     * Set in onViewCreated; isControlPanelVisible and setControlPanelState throw
     * UninitializedPropertyAccessException if called before that.
     */
    private lateinit var controlPanel: ControlPanelAnimator
    private lateinit var outputDirectory: File
    private lateinit var cameraExecutor: ExecutorService

    private lateinit var windowManager: WindowManager

    private lateinit var viewFinder: PreviewView
    /**
     * Stays null until startCamera's listener builds it, so the ?. call ignores a tap that comes
     * before binding.
     */
    private var imageCapture: ImageCapture? = null
    private var cameraProvider: ProcessCameraProvider? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_x_mirror, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After shutdown, a capture already queued still runs but new submissions are rejected.
        cameraExecutor.shutdown()
    }

    override fun onResume() {
        super.onResume()
        // Waits 650 ms off the main thread, then calls hideControlPanels(false) on the main
        // thread, only if the host is a MirrorNewActivity; lifecycleScope cancels the wait if the
        // fragment is destroyed first.
        lifecycleScope.launch(Dispatchers.IO) {
            delay(650)
            lifecycleScope.launch(Dispatchers.Main) {
                (activity as? MirrorNewActivity)?.hideControlPanels(false)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewFinder = view.findViewById(R.id.view_finder)
        controlPanel = ControlPanelAnimator(view.findViewById(R.id.control_content), true)
        BrightnessPanel(view.findViewById(R.id.control_top) ,view.findViewById(R.id.iv_brightness))
        val context = view.context
        windowManager = WindowManager(context)
        // Without an application context this returns before outputDirectory, cameraExecutor and
        // the camera are set up.
        val appContext = context.applicationContext ?: return
        outputDirectory = getPhotoDirectory(appContext)
        cameraExecutor = Executors.newSingleThreadExecutor()
        // Posting waits until the PreviewView is attached, so viewFinder.display read in
        // startCamera is available.
        viewFinder.post {
            bindCaptureButton(view)
            startCamera(appContext)
        }
    }

    private fun bindCaptureButton(view: View) {
        view.findViewById<View>(R.id.iv_take_pic).setOnClickListener {
            // The frame arrives as an ImageProxy on cameraExecutor and is not written by CameraX,
            // so it can be rotated and mirrored before it is saved.
            imageCapture?.takePicture(cameraExecutor,object :ImageCapture.OnImageCapturedCallback(){
                override fun onCaptureSuccess(image: ImageProxy) {
                    val photoFile: File
                    try {
                        val imageInfo = image.imageInfo
                        val rotationDegrees: Int = imageInfo.rotationDegrees
                        photoFile = createTimestampedFile(
                            outputDirectory,
                            "yyyy-MM-dd-HH-mm-ss-SSS",
                            ".jpg"
                        )
                        Log.i(TAG, "degree: $rotationDegrees photoFile : $photoFile !")
                        // ImageCapture's default JPEG output carries the whole encoded image in
                        // plane 0.
                        val buffer = image.planes[0].buffer
                        var imageData = ByteArray(buffer.remaining())
                        buffer.get(imageData)

                        // 旋转 Bitmap
                        val bitmap: Bitmap =
                            BitmapFactory.decodeByteArray(imageData, 0, imageData.size)
                        // rotateBitmap recycles the decoded bitmap when it returns a new one, so
                        // `bitmap` must not be used after this line.
                        val originalBitmap: Bitmap = rotateBitmap(bitmap, rotationDegrees)
                        // The flip axis depends on the rotation: with 270 the image is rotated and
                        // then flipped top-to-bottom, while with 0 it is flipped left-to-right.
                        val mirroredBitmap = if (rotationDegrees == 90 || rotationDegrees== 270)
                            flipVertical(originalBitmap)
                        else
                            mirrorHorizontal(originalBitmap)
                        val baos = ByteArrayOutputStream()
                        // The image is encoded again at quality 100, and these bytes replace the
                        // camera's original JPEG in imageData.
                        mirroredBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                        imageData = baos.toByteArray()
                        // A flip matrix is never the identity, so mirroredBitmap is a new object,
                        // distinct from originalBitmap, and both can be recycled.
                        mirroredBitmap.recycle()
                        originalBitmap.recycle()
                        FileOutputStream(photoFile).use { it.write(imageData) }
                        image.close()
                        // The file has already been written here; the media scan and the
                        // navigation happen only while the fragment is still attached.
                        if (isAdded) {
                            val context = context ?: return
                            val appContext = context.applicationContext ?: return
                            val mime = MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(photoFile.extension)
                            // Adds the new file to the media index; the completion callback
                            // ignores its result.
                            MediaScannerConnection.scanFile(
                                appContext, arrayOf(photoFile.absolutePath),
                                arrayOf(mime)
                            ) { _, _ -> }
                            // Navigation has to happen on the main thread, and this callback runs
                            // on cameraExecutor.
                            lifecycleScope.launch(Dispatchers.Main){
                                navControllerOf().navigate(
                                    ImageViewerXFragmentDirections.actionToJpegViewer(photoFile.absolutePath)
                                )
                            }

                        }
                    } catch (exc: Exception) {
                        Log.e(TAG, "Unable to write JPEG image to file", exc)
                    }
                    super.onCaptureSuccess(image)
                }

                override fun onError(exception: ImageCaptureException) {
                    super.onError(exception)
                    // A failed capture is only logged; the user gets no retry and no message.
                    Log.i(TAG, "takePicture onError exception : $exception")
                }
            })

        }
    }

    private fun startCamera(context: Context) {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        // The main executor is used because the binding and PreviewView calls must run on the UI
        // thread.
        cameraProviderFuture.addListener({
            try {
                // CameraProvider
                cameraProvider = cameraProviderFuture.get()
                val provider = cameraProvider ?: return@addListener
                val metrics = windowManager.currentWindowMetrics.bounds
                Log.i(TAG, "Screen metrics: ${metrics.width()} x ${metrics.height()}")

                // Preview
                val screenAspectRatio =
                    chooseAspectRatio(metrics.width(), metrics.height())
                Log.i(TAG, "Preview aspect ratio: $screenAspectRatio")

                // Both use cases target this display rotation, and the rotationDegrees reported
                // for each capture is relative to it.
                val rotation = viewFinder.display.rotation
                Log.i(TAG, "Preview rotation: $rotation")

                val preview = Preview.Builder()
                    .setTargetAspectRatio(screenAspectRatio)
                    .setTargetRotation(rotation)
                    .build()

                imageCapture = ImageCapture.Builder()
                    .setFlashMode(ImageCapture.FLASH_MODE_AUTO)
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                    .setTargetAspectRatio(screenAspectRatio)
                    .setTargetRotation(rotation)
                    .build()
                // Select front camera
                val cameraSelector = CameraSelector.Builder()
                    .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
                    .build()

                // Clearing earlier bindings first keeps a repeated startCamera from stacking use
                // cases on the same provider.
                provider.unbindAll()
                provider.bindToLifecycle(
                    this,
                    cameraSelector,
                    preview,
                    imageCapture
                )
                // COMPATIBLE makes PreviewView render through a TextureView; it is set before the
                // surface provider is attached.
                viewFinder.implementationMode =
                    PreviewView.ImplementationMode.COMPATIBLE
                preview.setSurfaceProvider(viewFinder.surfaceProvider)
            } catch (e: Exception) {
                Log.e(TAG, "Unable to setUpCamera", e)
            }
        }, ContextCompat.getMainExecutor(context))
    }

    /**
     * Reads controlPanel's animating flag directly.
     */
    val isControlPanelVisible: Boolean
        get() = controlPanel.animating

    fun setControlPanelState(state: Int) {
        controlPanel.animateVisibility(state)
    }

    /**
     * Named MirrorUtils; its public helpers are callable as MirrorXFragment.getPhotoDirectory and
     * so on.
     */
    companion object MirrorUtils {
        private val TAG = "juno"
        fun getLogTag() = TAG

        fun getPhotoDirectory(context: Context): File {
            // Uses the first external media directory plus a subfolder named after the app-name
            // string; mkdirs does nothing if the folder already exists.
            val mediaDir = context.externalMediaDirs.firstOrNull()?.let {
                File(it, context.resources.getString(com.meizu.media.R.string.app_name)).apply { mkdirs() }
            }
            // Falls back to internal filesDir when there is no external media directory or the
            // subfolder could not be created.
            return if (mediaDir != null && mediaDir.exists())
                mediaDir
            else
                context.filesDir
        }

        private fun createTimestampedFile(
            outputDirectory: File,
            nameFormat: String,
            extension: String): File {
            // Locale.US keeps the digits ASCII whatever the device locale. Two captures in the
            // same millisecond get the same name, and FileOutputStream overwrites the first.
            val dateFormat = SimpleDateFormat(nameFormat, Locale.US)
            val name = dateFormat.format(System.currentTimeMillis())+ extension
            return File(outputDirectory, name)
        }

        /**
         * 水平镜像翻转Bitmap
         * @param originalBitmap 原始Bitmap
         * @return 水平镜像翻转后的Bitmap
         */
        fun mirrorHorizontal(originalBitmap:Bitmap?):Bitmap{
            // The parameter is nullable, but !! throws NullPointerException on null.
            val width = originalBitmap!!.width
            val height = originalBitmap.height

            val matrix = Matrix()

            // 设置水平翻转
            matrix.postScale(-1f, 1f)

            // 创建一个新的Bitmap，并应用矩阵变换
            return Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, true)
        }

        /**
         * @param originalBitmap 原始Bitmap
         * @return 旋转后的Bitmap
         */
        fun rotateBitmap(originalBitmap:Bitmap?, rotationDegrees:Int):Bitmap{
            val matrix = Matrix()
            // 设置旋转角度
            matrix.postRotate(rotationDegrees.toFloat())

            // 创建一个新的Bitmap，并应用矩阵变换
            val rotatedBitmap = Bitmap.createBitmap(
                originalBitmap!!, 0, 0, originalBitmap.width, originalBitmap.height, matrix, true
            ) ?: originalBitmap

            // 如果返回的Bitmap不同于原图，说明已经创建了一个新的Bitmap，释放原图资源
            if (rotatedBitmap != originalBitmap) {
                originalBitmap.recycle()
            }

            return rotatedBitmap
        }

        /**
         * 垂直镜像翻转Bitmap
         * @param originalBitmap 原始Bitmap
         * @return 垂直翻转后的Bitmap
         */
        fun flipVertical(originalBitmap:Bitmap?):Bitmap{
            val width = originalBitmap!!.width
            val height = originalBitmap.height

            val matrix = Matrix()

            // 设置垂直翻转
            matrix.postScale(1f, -1f)

            // 创建一个新的Bitmap，并应用矩阵变换
            return Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, true)
        }

        /**
         * 根据给定的宽度和高度，选择合适的宽高比。
         *
         * @param width 图像宽度
         * @param height 图像高度
         * @return 返回选择的宽高比，为 [AspectRatio.RATIO_16_9] 或 [AspectRatio.RATIO_4_3]
         */
        fun chooseAspectRatio(width: Int, height: Int): Int {
            val ratio43 = 4.0 / 3.0
            val ratio169 = 16.0 / 9.0

            // Using max over min makes the result the same in portrait and landscape.
            val max = max(width, height)
            val min = min(width, height)

            val aspectRatio = max.toDouble() / min.toDouble()

            // For 1080x2340 the ratio is 2.17, 0.83 from 4:3 and 0.39 from 16:9, so 16:9 is
            // chosen; 1536x2048 is exactly 1.333, so 4:3. Ties go to 4:3. A zero side gives
            // Infinity on both sides, which also picks 4:3.
            return if (abs(aspectRatio - ratio43) <= abs(aspectRatio - ratio169)) {
                AspectRatio.RATIO_4_3
            } else {
                AspectRatio.RATIO_16_9
            }
        }
    }

    /**
     * Finds the NavController on first use and caches it; requireActivity throws if the fragment
     * is detached at that first call.
     */
    private val navControllerLazy = lazy {
        Navigation.findNavController(requireActivity(), R.id.fragment_container)
    }
    private fun navControllerOf(): NavController {
        return navControllerLazy.value
    }

}
