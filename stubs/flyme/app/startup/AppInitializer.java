// Stand-in for the device maker's flyme.app.startup AppInitializer: the start-up hook of the
// maker's framework libraries.
package flyme.app.startup;

import android.app.Application;

public class AppInitializer {

    /**
     * The maker's libraries set themselves up here on its own system. The stand-ins this app uses
     * need no start-up work on a plain Android host, so nothing is done.
     */
    public static void init(Application application) {
    }
}
