// Stand-in for the device maker's flyme.support.v7 ShowAtBottomAlertDialog: an AlertDialog shown
// at the bottom of the screen. Its message and buttons are set on it (setMessage, setButton).
package flyme.support.v7.app;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;

public class ShowAtBottomAlertDialog extends AlertDialog {

    public ShowAtBottomAlertDialog(Context context) {
        super(context, 0);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
    }
}
