/*
 * Hosts the mirror screen: it inflates the mirror layout, sets the title and keeps the fragment
 * container. A tap on the content calls handleContentTouch, which shows or hides the toolbar, the
 * control panel of a MirrorXFragment and, outside window mode, immersive system bars. These
 * toggles act only when canProcessToolbarNavigationBar allows it and mIgnoreContentTouch is false.
 * Other screens set that flag through setIgnoreContentTouch, for example while a confirmation
 * dialog is open.
 */
package com.meizu.flyme.toolbox.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import com.meizu.flyme.toolbox.fragment.mirror.MirrorXFragment
import com.meizu.flyme.toolbox.fragment.mirror.getFragment
import com.meizu.flyme.toolbox.util.SystemBarUtils
import com.ruiwei.rv.toolbox.R

import flyme.support.v7.app.ActionBar

@SuppressLint("Registered")
class MirrorNewActivity : FuncBaseActivity() {
    private var mContainer: FrameLayout? = null
    /**
     * While true, content taps and both panel toggles do nothing; the image viewer sets it while
     * its delete dialog is open and clears it on dismiss.
     */
    private var mIgnoreContentTouch = false

    override fun onChildCreate(savedInstanceState: Bundle?) {
        mPageName = "page_mirror"
        setContentView(R.layout.activity_new_mirror)
        setTitle(R.string.mirror)
        supportActionBar?.setTitle(R.string.mirror)
        mContainer = findViewById(R.id.fragment_container)
    }

    override fun onChildStart() {
    }

    override fun onChildResume() {
    }

    override fun onChildRestart() {

    }

    override fun onChildPause() {

    }

    override fun onChildStop() {

    }

    override fun onChildDestroy() {

    }

    /**
     * Returns early if the panel is already visible, so repeated calls do not restart the toolbar
     * or immersive changes; otherwise shows both and passes true to setImmersiveMode.
     */
    private fun showControlPanels() {
        if (canProcessToolbarNavigationBar() && !mIgnoreContentTouch) {
            val fragment: MirrorXFragment? = getFragment(MirrorXFragment::class.java)
            if (fragment != null) {
                if (fragment.isControlPanelVisible) {
                    return
                }
                showToolbar()
                fragment.setControlPanelState(View.VISIBLE)
                if (!isWindowMode()) SystemBarUtils.setImmersiveMode(window, true)
            }
        }
    }

    /**
     * Without force this returns when the panel is still visible, so it hides only a panel that is
     * already invisible; force skips that check and is also passed as the immersive flag.
     */
    fun hideControlPanels(force: Boolean) {
        if (canProcessToolbarNavigationBar() && !mIgnoreContentTouch) {
            val fragment: MirrorXFragment? = getFragment(MirrorXFragment::class.java)
            if (fragment != null) {
                if (fragment.isControlPanelVisible && !force) {
                    return
                }
                hideToolbar()
                fragment.setControlPanelState(View.INVISIBLE)
                if (!isWindowMode()) SystemBarUtils.setImmersiveMode(window, force)
            }
        }
    }

    override fun getClassName(): String {
        return MirrorNewActivity::class.java.name
    }

    /**
     * Chooses the direction from the action bar: showing means hide, and hidden or absent means
     * show. Returns true only when the touch was handled, so the caller can fall back otherwise.
     */
    override fun handleContentTouch(): Boolean {
        if (canProcessToolbarNavigationBar() && !mIgnoreContentTouch) {
            val actionBar: ActionBar? = supportActionBar
            actionBar?.setTitleTextColor(Color.WHITE)
            if (actionBar != null && actionBar.isShowing) {
                hideControlPanels(false)
            } else {
                showControlPanels()
            }
            return true
        }
        return false
    }

    fun setIgnoreContentTouch(ignoreContentTouch: Boolean) {
        mIgnoreContentTouch = ignoreContentTouch
    }

    companion object {
        const val ANIMATION_FAST_MILLIS = 50L
    }
}
