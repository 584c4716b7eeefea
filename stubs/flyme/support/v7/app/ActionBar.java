// Stand-in for the device maker's flyme.support.v7 ActionBar: hands every call on to androidx's
// action bar; the title colour goes to the toolbar that backs it.
package flyme.support.v7.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.Toolbar;

@SuppressWarnings("deprecation")
public class ActionBar extends androidx.appcompat.app.ActionBar {
    private final androidx.appcompat.app.ActionBar mBar;
    private final Toolbar mToolbar;

    ActionBar(androidx.appcompat.app.ActionBar bar, Toolbar toolbar) {
        mBar = bar;
        mToolbar = toolbar;
    }

    boolean wraps(androidx.appcompat.app.ActionBar bar) {
        return mBar == bar;
    }

    /** Without a toolbar (a window decor bar) the colour stays as the theme sets it. */
    public void setTitleTextColor(int color) {
        if (mToolbar != null) {
            mToolbar.setTitleTextColor(color);
        }
    }

    @Override public void setCustomView(View view) { mBar.setCustomView(view); }
    @Override public void setCustomView(View view, LayoutParams layoutParams) { mBar.setCustomView(view, layoutParams); }
    @Override public void setCustomView(int resId) { mBar.setCustomView(resId); }
    @Override public void setIcon(int resId) { mBar.setIcon(resId); }
    @Override public void setIcon(Drawable icon) { mBar.setIcon(icon); }
    @Override public void setLogo(int resId) { mBar.setLogo(resId); }
    @Override public void setLogo(Drawable logo) { mBar.setLogo(logo); }
    @Override public void setListNavigationCallbacks(SpinnerAdapter adapter, OnNavigationListener callback) { mBar.setListNavigationCallbacks(adapter, callback); }
    @Override public void setSelectedNavigationItem(int position) { mBar.setSelectedNavigationItem(position); }
    @Override public int getSelectedNavigationIndex() { return mBar.getSelectedNavigationIndex(); }
    @Override public int getNavigationItemCount() { return mBar.getNavigationItemCount(); }
    @Override public void setTitle(CharSequence title) { mBar.setTitle(title); }
    @Override public void setTitle(int resId) { mBar.setTitle(resId); }
    @Override public void setSubtitle(CharSequence subtitle) { mBar.setSubtitle(subtitle); }
    @Override public void setSubtitle(int resId) { mBar.setSubtitle(resId); }
    @Override public void setDisplayOptions(int options) { mBar.setDisplayOptions(options); }
    @Override public void setDisplayOptions(int options, int mask) { mBar.setDisplayOptions(options, mask); }
    @Override public void setDisplayUseLogoEnabled(boolean useLogo) { mBar.setDisplayUseLogoEnabled(useLogo); }
    @Override public void setDisplayShowHomeEnabled(boolean showHome) { mBar.setDisplayShowHomeEnabled(showHome); }
    @Override public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) { mBar.setDisplayHomeAsUpEnabled(showHomeAsUp); }
    @Override public void setDisplayShowTitleEnabled(boolean showTitle) { mBar.setDisplayShowTitleEnabled(showTitle); }
    @Override public void setDisplayShowCustomEnabled(boolean showCustom) { mBar.setDisplayShowCustomEnabled(showCustom); }
    @Override public void setBackgroundDrawable(Drawable d) { mBar.setBackgroundDrawable(d); }
    @Override public View getCustomView() { return mBar.getCustomView(); }
    @Override public CharSequence getTitle() { return mBar.getTitle(); }
    @Override public CharSequence getSubtitle() { return mBar.getSubtitle(); }
    @Override public int getNavigationMode() { return mBar.getNavigationMode(); }
    @Override public void setNavigationMode(int mode) { mBar.setNavigationMode(mode); }
    @Override public int getDisplayOptions() { return mBar.getDisplayOptions(); }
    @Override public Tab newTab() { return mBar.newTab(); }
    @Override public void addTab(Tab tab) { mBar.addTab(tab); }
    @Override public void addTab(Tab tab, boolean setSelected) { mBar.addTab(tab, setSelected); }
    @Override public void addTab(Tab tab, int position) { mBar.addTab(tab, position); }
    @Override public void addTab(Tab tab, int position, boolean setSelected) { mBar.addTab(tab, position, setSelected); }
    @Override public void removeTab(Tab tab) { mBar.removeTab(tab); }
    @Override public void removeTabAt(int position) { mBar.removeTabAt(position); }
    @Override public void removeAllTabs() { mBar.removeAllTabs(); }
    @Override public void selectTab(Tab tab) { mBar.selectTab(tab); }
    @Override public Tab getSelectedTab() { return mBar.getSelectedTab(); }
    @Override public Tab getTabAt(int index) { return mBar.getTabAt(index); }
    @Override public int getTabCount() { return mBar.getTabCount(); }
    @Override public int getHeight() { return mBar.getHeight(); }
    @Override public void show() { mBar.show(); }
    @Override public void hide() { mBar.hide(); }
    @Override public boolean isShowing() { return mBar.isShowing(); }
    @Override public void addOnMenuVisibilityListener(OnMenuVisibilityListener listener) { mBar.addOnMenuVisibilityListener(listener); }
    @Override public void removeOnMenuVisibilityListener(OnMenuVisibilityListener listener) { mBar.removeOnMenuVisibilityListener(listener); }
    @Override public void setHomeButtonEnabled(boolean enabled) { mBar.setHomeButtonEnabled(enabled); }
    @Override public void setHomeAsUpIndicator(int resId) { mBar.setHomeAsUpIndicator(resId); }
    @Override public Context getThemedContext() { return mBar.getThemedContext(); }
    @Override public boolean openOptionsMenu() { return mBar.openOptionsMenu(); }
    @Override public boolean closeOptionsMenu() { return mBar.closeOptionsMenu(); }
    @Override public boolean onMenuKeyEvent(KeyEvent event) { return mBar.onMenuKeyEvent(event); }
}
