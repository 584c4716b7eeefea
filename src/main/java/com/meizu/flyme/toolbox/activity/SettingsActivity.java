/*
 * Shows the settings preferences below the toolbar. A layout listener copies the toolbar's bottom
 * edge into base_content's top padding every time the toolbar is laid out, so the content never
 * starts under it. The fragment goes through the platform fragment manager because
 * SettingsFragment is a platform fragment.
 */
package com.meizu.flyme.toolbox.activity;

import android.os.Bundle;
import android.view.View;

import com.meizu.flyme.toolbox.fragment.SettingsFragment;
import com.ruiwei.rv.toolbox.R;

/**
 * Shows SettingsFragment, a platform preference fragment, in base_content. The toolbar is drawn
 * over the content, so the content starts below the toolbar's bottom edge.
 */
public class SettingsActivity extends FuncBaseActivity {

    @Override
    public String getClassName() {
        return SettingsActivity.class.getName();
    }

    @Override
    protected void onChildCreate(Bundle savedInstanceState) {
        setTitle(R.string.settings);
        final View content = findViewById(R.id.base_content);
        View toolbar = getToolbar();
        // If either view is absent, no listener is added and the content keeps its own padding.
        if (content != null && toolbar != null) {
            toolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only a changed value is applied, because setPadding requests another layout.
                    // A toolbar bottom of 168 px sets a top padding of 168 once; later layouts
                    // with the same bottom change nothing.
                    if (content.getPaddingTop() != bottom) {
                        content.setPadding(content.getPaddingLeft(), bottom,
                                content.getPaddingRight(), content.getPaddingBottom());
                    }
                }
            });
        }
        // After a restart the fragment manager brings the fragment back.
        if (savedInstanceState == null) {
            // The platform manager is needed here; the support manager's transactions take only
            // support fragments.
            getFragmentManager().beginTransaction()
                    .replace(R.id.base_content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    protected void onChildStart() {
    }

    @Override
    protected void onChildResume() {
    }

    @Override
    protected void onChildRestart() {
    }

    @Override
    protected void onChildPause() {
    }

    @Override
    protected void onChildStop() {
    }

    @Override
    protected void onChildDestroy() {
    }
}
