// Stand-in for the device maker's flyme.support.v7 NavigationBarUtils: the navigation bar colour
// and icon shade of a window, through the platform's window and system-UI flags.
package flyme.support.v7.util;

import android.os.Build;
import android.view.View;
import android.view.Window;

public class NavigationBarUtils {

    public static void setNavigationBarColor(Window window, int color) {
        window.setNavigationBarColor(color);
    }

    /**
     * Dark icons suit a light bar. The platform flag exists from Android 8.0 on; earlier hosts
     * keep light icons. The third argument, asked by the maker's API, changes nothing here.
     */
    public static void setDarkIconColor(Window window, boolean dark, boolean unused) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
