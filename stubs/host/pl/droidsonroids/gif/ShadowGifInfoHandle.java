// Host stand-in for android-gif-drawable's native decoder (libpl_droidsonroids_gif.so, reached
// through pl.droidsonroids.gif.GifInfoHandle), which cannot load on this host. A Robolectric shadow
// of GifInfoHandle: it decodes the real GIF (stream, file, file descriptor or bytes) with the JDK's
// javax.imageio and keeps the native code's frame, loop and timing rules, so GifDrawable and the
// app's screens run unchanged.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
@DoNotInstrument
public class ShadowGifInfoHandle {

    /** The library's duration for a frame whose delay is 0 or 1 hundredths of a second. */
    private static final int DEFAULT_FRAME_DURATION_MS = 100;

    /** Decoded GIFs by the "native pointer" handed to GifInfoHandle; 0 is never used. */
    private static final Map<Long, Gif> GIFS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_POINTER = new AtomicLong();

    /** One opened GIF: its frames composed onto the whole canvas, and the playback state. */
    private static final class Gif {
        int width;
        int height;
        final List<int[]> frames = new ArrayList<>();
        final List<Integer> durations = new ArrayList<>();
        /** 0 plays forever; without a NETSCAPE2.0 extension a GIF plays once. */
        int loopCount = 1;
        boolean opaque;
        int currentIndex;
        int currentLoop;
        long nextStartTime;
        long lastFrameRemainder = -1;
        float speedFactor = 1f;
    }

    /** The static initializer loads the native library: nothing to load here. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long openStream(InputStream stream) throws GifIOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return open(out.toByteArray());
        } catch (IOException e) {
            throw new GifIOException(GifError.READ_FAILED.errorCode, e.getMessage());
        }
    }

    @Implementation
    protected static long openByteArray(byte[] bytes) throws GifIOException {
        return open(bytes);
    }

    @Implementation
    protected static long openFile(String filePath) throws GifIOException {
        try {
            return open(Files.readAllBytes(Paths.get(filePath)));
        } catch (IOException e) {
            throw new GifIOException(GifError.OPEN_FAILED.errorCode, e.getMessage());
        }
    }

    /** File descriptors (resources, assets, files): read from the offset to the end. */
    @Implementation
    protected static long openFileDescriptor(FileDescriptor fd, long offset, boolean closeOriginalDescriptor)
            throws GifIOException {
        try {
            FileInputStream in = new FileInputStream(fd);
            in.getChannel().position(offset);
            return openStream(in);
        } catch (IOException e) {
            throw new GifIOException(GifError.OPEN_FAILED.errorCode, e.getMessage());
        }
    }

    /**
     * Reads the whole GIF and composes every frame onto a full canvas before it returns, where the
     * library keeps the source open and decodes each frame only when it is rendered.
     */
    private static long open(byte[] bytes) throws GifIOException {
        Gif gif = new Gif();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(in, false);
            IIOMetadataNode screen = child(reader.getStreamMetadata()
                    .getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
            int count = reader.getNumImages(true);
            if (count == 0) {
                throw new GifIOException(GifError.NO_FRAMES.errorCode, null);
            }
            gif.width = Integer.parseInt(screen.getAttribute("logicalScreenWidth"));
            gif.height = Integer.parseInt(screen.getAttribute("logicalScreenHeight"));
            int[] canvas = new int[gif.width * gif.height];
            boolean opaque = true;
            for (int i = 0; i < count; i++) {
                IIOMetadata metadata = reader.getImageMetadata(i);
                Node tree = metadata.getAsTree("javax_imageio_gif_image_1.0");
                IIOMetadataNode descriptor = child(tree, "ImageDescriptor");
                IIOMetadataNode control = child(tree, "GraphicControlExtension");
                if (i == 0) {
                    readLoopCount(gif, child(tree, "ApplicationExtensions"));
                }
                int left = Integer.parseInt(descriptor.getAttribute("imageLeftPosition"));
                int top = Integer.parseInt(descriptor.getAttribute("imageTopPosition"));
                String disposal = control != null ? control.getAttribute("disposalMethod") : "none";
                int delay = control != null ? Integer.parseInt(control.getAttribute("delayTime")) : 0;
                gif.durations.add(delay > 1 ? delay * 10 : DEFAULT_FRAME_DURATION_MS);

                int[] before = canvas.clone();
                BufferedImage image = reader.read(i);
                for (int y = 0; y < image.getHeight() && top + y < gif.height; y++) {
                    for (int x = 0; x < image.getWidth() && left + x < gif.width; x++) {
                        int argb = image.getRGB(x, y);
                        if ((argb >>> 24) != 0) {
                            canvas[(top + y) * gif.width + left + x] = argb;
                        }
                    }
                }
                gif.frames.add(canvas.clone());
                for (int pixel : canvas) {
                    opaque &= (pixel >>> 24) == 0xFF;
                }
                // What the next frame is drawn over.
                if ("restoreToBackgroundColor".equals(disposal)) {
                    for (int y = top; y < Math.min(top + image.getHeight(), gif.height); y++) {
                        Arrays.fill(canvas, y * gif.width + left,
                                y * gif.width + Math.min(left + image.getWidth(), gif.width), 0);
                    }
                } else if ("restoreToPrevious".equals(disposal)) {
                    canvas = before;
                }
            }
            gif.opaque = opaque;
            reader.dispose();
        } catch (GifIOException e) {
            throw e;
        } catch (IOException | RuntimeException e) {
            throw new GifIOException(GifError.NOT_GIF_FILE.errorCode, e.getMessage());
        }
        long pointer = NEXT_POINTER.incrementAndGet();
        GIFS.put(pointer, gif);
        return pointer;
    }

    /** NETSCAPE2.0 / ANIMEXTS1.0 sub-block 1 holds the loop count (0 = forever). */
    private static void readLoopCount(Gif gif, IIOMetadataNode extensions) {
        if (extensions == null) {
            return;
        }
        for (Node node = extensions.getFirstChild(); node != null; node = node.getNextSibling()) {
            IIOMetadataNode extension = (IIOMetadataNode) node;
            String id = extension.getAttribute("applicationID") + extension.getAttribute("authenticationCode");
            byte[] data = (byte[]) extension.getUserObject();
            if (("NETSCAPE2.0".equals(id) || "ANIMEXTS1.0".equals(id))
                    && data != null && data.length == 3 && data[0] == 1) {
                gif.loopCount = (data[1] & 0xFF) | (data[2] & 0xFF) << 8;
            }
        }
    }

    private static IIOMetadataNode child(Node parent, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (name.equals(node.getNodeName())) {
                return (IIOMetadataNode) node;
            }
        }
        return null;
    }

    /**
     * Draws the current frame into the buffer and moves on, as the native code does: returns the
     * delay until the next frame, or -1 once the last loop has shown its last frame.
     */
    @Implementation
    protected static long renderFrame(long pointer, Bitmap frameBuffer) {
        Gif gif = GIFS.get(pointer);
        if (gif == null) {
            return -1;
        }
        long renderStartTime = SystemClock.uptimeMillis();
        frameBuffer.setPixels(gif.frames.get(gif.currentIndex), 0, gif.width, 0, 0,
                Math.min(gif.width, frameBuffer.getWidth()), Math.min(gif.height, frameBuffer.getHeight()));
        long duration = gif.durations.get(gif.currentIndex);
        if (++gif.currentIndex >= gif.frames.size()) {
            if (gif.loopCount == 0 || gif.currentLoop + 1 < gif.loopCount) {
                if (gif.loopCount > 0) {
                    gif.currentLoop++;
                }
                gif.currentIndex = 0;
            } else {
                gif.currentLoop++;
                gif.currentIndex--;
                duration = 0;
            }
        }
        if (duration == 0) {
            return -1;
        }
        long delay = (long) (duration / gif.speedFactor);
        gif.nextStartTime = renderStartTime + delay;
        return delay;
    }

    @Implementation
    protected static void free(long pointer) {
        GIFS.remove(pointer);
    }

    @Implementation
    protected static boolean reset(long pointer) {
        Gif gif = GIFS.get(pointer);
        if (gif == null) {
            return false;
        }
        gif.nextStartTime = 0;
        gif.currentLoop = 0;
        gif.currentIndex = 0;
        gif.lastFrameRemainder = -1;
        return true;
    }

    @Implementation
    protected static void setSpeedFactor(long pointer, float factor) {
        Gif gif = GIFS.get(pointer);
        if (gif != null) {
            gif.speedFactor = factor;
        }
    }

    /** Keeps the time left of the shown frame when the animation stops. */
    @Implementation
    protected static void saveRemainder(long pointer) {
        Gif gif = GIFS.get(pointer);
        if (gif == null || gif.lastFrameRemainder != -1 || gif.frames.size() == 1) {
            return;
        }
        gif.lastFrameRemainder = Math.max(0, gif.nextStartTime - SystemClock.uptimeMillis());
    }

    @Implementation
    protected static long restoreRemainder(long pointer) {
        Gif gif = GIFS.get(pointer);
        if (gif == null || gif.lastFrameRemainder == -1 || gif.frames.size() == 1
                || (gif.loopCount > 0 && gif.currentLoop == gif.loopCount)) {
            return -1;
        }
        gif.nextStartTime = SystemClock.uptimeMillis() + gif.lastFrameRemainder;
        long remainder = gif.lastFrameRemainder;
        gif.lastFrameRemainder = -1;
        return remainder;
    }

    @Implementation
    protected static int getLoopCount(long pointer) {
        Gif gif = GIFS.get(pointer);
        return gif == null ? 0 : gif.loopCount;
    }

    @Implementation
    protected static int getWidth(long pointer) {
        Gif gif = GIFS.get(pointer);
        return gif == null ? 0 : gif.width;
    }

    @Implementation
    protected static int getHeight(long pointer) {
        Gif gif = GIFS.get(pointer);
        return gif == null ? 0 : gif.height;
    }

    @Implementation
    protected static int getNumberOfFrames(long pointer) {
        Gif gif = GIFS.get(pointer);
        return gif == null ? 0 : gif.frames.size();
    }

    @Implementation
    protected static boolean isOpaque(long pointer) {
        Gif gif = GIFS.get(pointer);
        return gif != null && gif.opaque;
    }

    @Implementation
    protected static int getCurrentFrameIndex(long pointer) {
        Gif gif = GIFS.get(pointer);
        return gif == null ? -1 : gif.currentIndex;
    }

    @Implementation
    protected static int getCurrentLoop(long pointer) {
        Gif gif = GIFS.get(pointer);
        return gif == null ? 0 : gif.currentLoop;
    }

    @Implementation
    protected static boolean isAnimationCompleted(long pointer) {
        Gif gif = GIFS.get(pointer);
        return gif != null && gif.loopCount != 0 && gif.currentLoop == gif.loopCount;
    }
}
