// Stand-in for the device maker's flyme.support.v7 PermissionDialogBuilder: a dialog that names
// the app and the permissions it asks for, with "Always allow", "Allow" and a deny button.
package flyme.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public class PermissionDialogBuilder {

    public interface OnPermissionClickListener {
        /** allow: the user allowed; alwaysAllow: and asked not to be asked again. */
        void onPermissionClick(DialogInterface dialog, boolean allow, boolean alwaysAllow);
    }

    private final Context mContext;
    private final int mTheme;
    private CharSequence mAppName;
    private String[] mPermissions;
    private String[] mPermissionNames;
    private boolean mDark;
    private CharSequence mNegativeText;
    private OnPermissionClickListener mListener;

    public PermissionDialogBuilder(Context context, int themeResId) {
        mContext = context;
        mTheme = themeResId;
    }

    public PermissionDialogBuilder setAppName(CharSequence appName) {
        mAppName = appName;
        return this;
    }

    /** The names are shown; where a name is missing the permission itself is shown. */
    public PermissionDialogBuilder setPermission(String[] permissions, String[] permissionNames) {
        mPermissions = permissions;
        mPermissionNames = permissionNames;
        return this;
    }

    public PermissionDialogBuilder setDark(boolean dark) {
        mDark = dark;
        return this;
    }

    public PermissionDialogBuilder setCustomNegativeButtonText(CharSequence text) {
        mNegativeText = text;
        return this;
    }

    public PermissionDialogBuilder setOnPermissionListener(OnPermissionClickListener listener) {
        mListener = listener;
        return this;
    }

    public AlertDialog create() {
        StringBuilder message = new StringBuilder();
        int count = mPermissions != null ? mPermissions.length : 0;
        for (int i = 0; i < count; i++) {
            String name = mPermissionNames != null && i < mPermissionNames.length ? mPermissionNames[i] : null;
            if (message.length() > 0) {
                message.append('\n');
            }
            message.append("\u2022 ").append(TextUtils.isEmpty(name) ? mPermissions[i] : name);
        }
        int theme = mDark ? androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert : mTheme;
        AlertDialog dialog = new AlertDialog.Builder(mContext, theme)
                .setTitle(mAppName)
                .setMessage(message)
                .setPositiveButton("Always allow", answer(true, true))
                .setNegativeButton(mNegativeText != null ? mNegativeText : "Deny", answer(false, false))
                .create();
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Allow", answer(true, false));
        return dialog;
    }

    private DialogInterface.OnClickListener answer(final boolean allow, final boolean alwaysAllow) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onPermissionClick(dialog, allow, alwaysAllow);
                }
            }
        };
    }
}
