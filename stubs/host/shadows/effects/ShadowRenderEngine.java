// Host stand-in for the native effects engine render_engine (librender_engine.so and the optional
// libFlymeFixLinker.so), which cannot be had here: a Robolectric shadow of RenderEngine that loads
// no library and hands out engine handles. See ShadowRenderObject and ShadowFilterEntry.
package shadows.effects;

import com.meizu.media.effects.filters.RenderEngine;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(RenderEngine.class)
public class ShadowRenderEngine {

    private static final AtomicLong lastHandle = new AtomicLong();
    private static final Set<Long> engines = ConcurrentHashMap.newKeySet();

    /** A new native handle; never 0, which is NativeObjectHandle.HANDLE_INVALID. */
    static long nextHandle() {
        return lastHandle.incrementAndGet();
    }

    /** Replaces the static block: there is no native library to load on the host. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long nativeRegisterRenderEngine(String engineName, int renderType) {
        long handle = nextHandle();
        engines.add(handle);
        return handle;
    }

    @Implementation
    protected void nativeUnregisterRenderEngine(long handle) {
        engines.remove(handle);
    }

    @Resetter
    public static void reset() {
        engines.clear();
    }
}
