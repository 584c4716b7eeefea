// Stand-in for the device maker's flyme.support.v7 ActionMenuView: androidx's ActionMenuView
// (its setPresenter takes the presenter above).
package flyme.support.v7.widget;

import android.content.Context;

public class ActionMenuView extends androidx.appcompat.widget.ActionMenuView {

    public ActionMenuView(Context context) {
        super(context);
    }

    /**
     * Takes the stand-in's presenter type: androidx's ActionMenuPresenter is package-private, so
     * Kotlin callers could not cast to it.
     */
    public void setPresenter(ActionMenuPresenter presenter) {
        super.setPresenter(presenter);
    }
}
