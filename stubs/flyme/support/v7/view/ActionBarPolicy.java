// Stand-in for the device maker's flyme.support.v7 ActionBarPolicy: action bar measurements for
// a context.
package flyme.support.v7.view;

import android.content.Context;

public class ActionBarPolicy {
    /** Space kept free at each side of a split (bottom) action bar. */
    private static final float SPLIT_PADDING_DP = 8f;

    private final Context mContext;

    private ActionBarPolicy(Context context) {
        mContext = context;
    }

    public static ActionBarPolicy get(Context context) {
        return new ActionBarPolicy(context);
    }

    /** In pixels: 24 px on a 3x screen. */
    public int getSplitActionBarPadding() {
        return Math.round(SPLIT_PADDING_DP * mContext.getResources().getDisplayMetrics().density);
    }
}
