// Stand-in for the device maker's flyme.support.v7 MenuBuilder: androidx's MenuBuilder (a Menu
// that SupportMenuInflater fills), with a callback that names the maker's type.
package flyme.support.v7.view.menu;

import android.content.Context;
import android.view.MenuItem;

public class MenuBuilder extends androidx.appcompat.view.menu.MenuBuilder {

    public interface Callback {
        boolean onMenuItemSelected(MenuBuilder menu, MenuItem item);

        void onMenuModeChange(MenuBuilder menu);
    }

    public MenuBuilder(Context context) {
        super(context);
    }

    public void setCallback(final Callback callback) {
        setCallback(callback == null ? null : new androidx.appcompat.view.menu.MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(androidx.appcompat.view.menu.MenuBuilder menu, MenuItem item) {
                return callback.onMenuItemSelected(MenuBuilder.this, item);
            }

            @Override
            public void onMenuModeChange(androidx.appcompat.view.menu.MenuBuilder menu) {
                callback.onMenuModeChange(MenuBuilder.this);
            }
        });
    }
}
