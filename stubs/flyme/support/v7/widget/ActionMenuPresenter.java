// Stand-in for the device maker's flyme.support.v7 ActionMenuPresenter: androidx's presenter
// that puts a menu's items into an ActionMenuView.
package flyme.support.v7.widget;

import android.content.Context;

public class ActionMenuPresenter extends androidx.appcompat.widget.OpenActionMenuPresenter {

    public ActionMenuPresenter(Context context) {
        super(context);
    }

    /**
     * A split (bottom) bar needs nothing more from the presenter here:
     * androidx's ActionMenuView already spreads the items over an exact width, as a split bar
     * does, and the caller sets the width and item limits itself.
     */
    public void setIsSplit(boolean split) {
    }
}
