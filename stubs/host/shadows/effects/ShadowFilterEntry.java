// Host stand-in for the filters of the native effects engine render_engine: a Robolectric shadow
// of FilterEntry. Every filter keeps its name and copies the source picture to the output; it has
// no parameters, so setParameters sets nothing.
package shadows.effects;

import com.meizu.media.effects.filters.FilterEntry;
import com.meizu.media.effects.filters.RenderEngine;
import com.meizu.media.effects.filters.RenderObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(FilterEntry.class)
public class ShadowFilterEntry {

    private static final Map<Long, String> names = new ConcurrentHashMap<>();

    @Implementation
    protected static long nativeCreate(RenderEngine engine, String filterName) {
        long handle = ShadowRenderEngine.nextHandle();
        names.put(handle, filterName);
        return handle;
    }

    @Implementation
    protected void nativeRelease(long handle) {
        names.remove(handle);
    }

    @Implementation
    protected String nativeGetName(long handle) {
        return names.get(handle);
    }

    /** PARAMETER_TYPE_INVALID for every name: the copying filter has no parameters. */
    @Implementation
    protected int nativeGetParameterType(long handle, String param) {
        return 0;
    }

    /** A null dst means in place, where a copy changes nothing. */
    @Implementation
    protected void nativeProcess(long handle, RenderObject src, RenderObject dst) {
        ShadowRenderObject.Buffer from = ShadowRenderObject.buffer(src);
        ShadowRenderObject.Buffer to = ShadowRenderObject.buffer(dst);
        if (from != null && to != null) {
            ShadowRenderObject.copy(from.pixels(), to.pixels());
        }
    }

    @Resetter
    public static void reset() {
        names.clear();
    }
}
