// Stand-in for the device maker's loading dialog in com.meizu.common.app (called through an
// obfuscated name): a spinner with a message over the dimmed screen, handed on to ProgressDialog.
package com.meizu.common.app;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    /** How far the screen behind is dimmed, from 0 (not at all) to 1 (black). */
    public void setDimAmount(float amount) {
        getWindow().setDimAmount(amount);
    }
}
