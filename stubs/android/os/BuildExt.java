// Stand-in for the device maker's framework class android.os.BuildExt (build facts of its own
// system), for hosts that lack it. The app reads it by reflection.
package android.os;

public class BuildExt {

    /** The maker's model name; this host is not one of the maker's devices. */
    public static final String MZ_MODEL = "unknown";

    /** System property that marks a build for the international market when "true". */
    static final String PROPERTY_INTERNATIONAL = "ro.product.international";

    /** True only when the host's system property says so. */
    public static boolean isProductInternational() {
        try {
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class)
                    .invoke(null, PROPERTY_INTERNATIONAL, "false");
            return "true".equals(value);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }
}
