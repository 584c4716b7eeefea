// Part of the stand-in for the device maker's flyme.support.v7 ActionMenuPresenter: androidx keeps
// its ActionMenuPresenter package-private, so this public subclass opens it to the stand-in.
package androidx.appcompat.widget;

import android.content.Context;

public class OpenActionMenuPresenter extends ActionMenuPresenter {

    public OpenActionMenuPresenter(Context context) {
        super(context);
    }
}
