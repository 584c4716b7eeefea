// Stand-in for the device maker's common.theme.context.util ThemeContextHelper: a context whose
// theme gets a light or dark overlay.
package common.theme.context.util;

import android.content.Context;
import android.view.ContextThemeWrapper;

public class ThemeContextHelper {

    /**
     * With themed false the context is returned as it is. Otherwise the context's own theme is
     * kept and a light or dark overlay is laid over it.
     */
    public static Context createThemedContext(Context context, boolean themed, boolean light) {
        if (context == null || !themed) {
            return context;
        }
        return new ContextThemeWrapper(context, light
                ? androidx.appcompat.R.style.ThemeOverlay_AppCompat_Light
                : androidx.appcompat.R.style.ThemeOverlay_AppCompat_Dark);
    }
}
