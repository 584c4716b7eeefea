/*
 * Shows a static instructions layout, opened from HeartActivity's menu. When an action bar exists
 * it gets an up button and the heart_instru title. The screen records its own page name in
 * mPageName, as HeartActivity does, and every other lifecycle hook is empty.
 */
package com.meizu.flyme.toolbox.heart;

import android.os.Bundle;

import com.meizu.flyme.toolbox.activity.FuncBaseActivity;
import com.ruiwei.rv.toolbox.R;

public class HeartNoteActivity extends FuncBaseActivity {

    @Override
    public String getClassName() {
       return HeartNoteActivity.class.getName();
    }

    @Override
    protected void onChildCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_hearnote);
       if (getSupportActionBar() != null) {
           getSupportActionBar().setDisplayHomeAsUpEnabled(true);
           getSupportActionBar().setTitle(R.string.heart_instru);
       }
       setContentView(R.layout.activity_hearnote);
       mPageName = "page_heart_note";
    }

    @Override
    protected void onChildStart() {
    }

    @Override
    protected void onChildStop() {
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
    protected void onChildDestroy() {

    }
}
