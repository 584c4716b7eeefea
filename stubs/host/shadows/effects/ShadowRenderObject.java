// Host stand-in for the image buffers of the native effects engine render_engine: a Robolectric
// shadow of RenderObject keeping each buffer's size and pixels (a Bitmap) by handle. A buffer made
// from a GL texture has a size but no pixels here, since nothing draws on the host.
package shadows.effects;

import android.graphics.Bitmap;

import com.meizu.media.effects.filters.RenderEngine;
import com.meizu.media.effects.filters.RenderObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(RenderObject.class)
public class ShadowRenderObject {

    static final class Buffer {
        int width;
        int height;
        int texture;
        int target;
        /** The pixels: the caller's bitmap for a buffer made from one, else made on first use. */
        Bitmap pixels;

        Buffer(int width, int height) {
            this.width = width;
            this.height = height;
        }

        Bitmap pixels() {
            if (pixels == null && texture == 0 && width > 0 && height > 0) {
                pixels = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            return pixels;
        }
    }

    private static final Map<Long, Buffer> buffers = new ConcurrentHashMap<>();

    static Buffer buffer(RenderObject object) {
        return object == null ? null : buffers.get(object.getHandle());
    }

    /** Copies the pixels of src into dst, as far as both reach. */
    static void copy(Bitmap src, Bitmap dst) {
        if (src == null || dst == null || src == dst) {
            return;
        }
        int width = Math.min(src.getWidth(), dst.getWidth());
        int height = Math.min(src.getHeight(), dst.getHeight());
        if (width <= 0 || height <= 0) {
            return;
        }
        int[] row = new int[width * height];
        src.getPixels(row, 0, width, 0, 0, width, height);
        dst.setPixels(row, 0, width, 0, 0, width, height);
    }

    private static long add(Buffer buffer) {
        long handle = ShadowRenderEngine.nextHandle();
        buffers.put(handle, buffer);
        return handle;
    }

    @Implementation
    protected static long nativeCreateRenderObject(RenderEngine engine, int width, int height) {
        return add(new Buffer(width, height));
    }

    @Implementation
    protected static long nativeCreateRenderObject(RenderEngine engine, Bitmap bitmapObject,
                                                   int width, int height) {
        Buffer buffer = new Buffer(width, height);
        buffer.pixels = bitmapObject;
        return add(buffer);
    }

    @Implementation
    protected static long nativeCreateRenderObject(RenderEngine engine, int texture,
                                                   int target, int width, int height) {
        Buffer buffer = new Buffer(width, height);
        buffer.texture = texture;
        buffer.target = target;
        return add(buffer);
    }

    @Implementation
    protected void nativeRelease(long handle) {
        buffers.remove(handle);
    }

    @Implementation
    protected void nativeSetSize(long handle, int width, int height) {
        Buffer buffer = buffers.get(handle);
        if (buffer != null && (buffer.width != width || buffer.height != height)) {
            buffer.width = width;
            buffer.height = height;
            buffer.pixels = null;
        }
    }

    @Implementation
    protected void nativeUpdateBitmap(long handle, Bitmap bitmapObject) {
        Buffer buffer = buffers.get(handle);
        if (buffer != null) {
            copy(buffer.pixels(), bitmapObject);
        }
    }

    @Implementation
    protected int nativeGetHeight(long handle) {
        Buffer buffer = buffers.get(handle);
        return buffer != null ? buffer.height : 0;
    }

    @Implementation
    protected int nativeGetTextureTarget(long handle) {
        Buffer buffer = buffers.get(handle);
        return buffer != null ? buffer.target : 0;
    }

    @Implementation
    protected int nativeGetTextureID(long handle) {
        Buffer buffer = buffers.get(handle);
        return buffer != null ? buffer.texture : 0;
    }

    @Implementation
    protected int nativeGetWidth(long handle) {
        Buffer buffer = buffers.get(handle);
        return buffer != null ? buffer.width : 0;
    }

    @Resetter
    public static void reset() {
        buffers.clear();
    }
}
