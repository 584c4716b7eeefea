// Stand-in for the device maker's flyme.support.v7 AppCompatActivity: hands on to androidx's,
// giving out its action bar wrapped in the maker's ActionBar type.
package flyme.support.v7.app;

import androidx.appcompat.widget.Toolbar;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
    private Toolbar mToolbar;
    private ActionBar mActionBar;

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        mToolbar = toolbar;
    }

    /** Null while androidx has no action bar; the wrapper follows androidx's current bar. */
    @Override
    public ActionBar getSupportActionBar() {
        androidx.appcompat.app.ActionBar bar = super.getSupportActionBar();
        if (bar == null) {
            mActionBar = null;
        } else if (mActionBar == null || !mActionBar.wraps(bar)) {
            mActionBar = new ActionBar(bar, mToolbar);
        }
        return mActionBar;
    }
}
