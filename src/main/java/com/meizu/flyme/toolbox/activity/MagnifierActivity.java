/*
 * Shows the magnifier screen: on create it sets the page name, layout and title, and adds a
 * back-arrow home button when an action bar exists. Every other lifecycle hook is empty.
 */
package com.meizu.flyme.toolbox.activity;

import android.os.Bundle;

import com.ruiwei.rv.toolbox.R;

public class MagnifierActivity extends FuncBaseActivity {
    @Override
    public String getClassName() {
        return MagnifierActivity.class.getName();
    }

    @Override
    protected void onChildCreate(Bundle savedInstanceState) {
        mPageName = "page_magnifier";
        setContentView(R.layout.activity_new_magnifier);
        setTitle(R.string.magnifier);
        // The action bar can be missing, so it is checked before setting the up indicator and
        // title.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.mz_titlebar_ic_back_toolbox);
            getSupportActionBar().setTitle(R.string.magnifier);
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
