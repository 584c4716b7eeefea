/*
 * Shows one image, named by the filePath navigation argument, in a zoomable PhotoView with a
 * bottom bar that carries a hand-built share/delete action menu. Tapping the photo toggles the
 * host MirrorNewActivity's toolbar, the animated bottom bar and immersive mode together. Delete
 * opens a bottom confirmation dialog and blocks the activity's content touches until it is
 * dismissed. A confirmed delete runs on the IO dispatcher, and the screen is left only after a
 * successful delete.
 */
package com.meizu.flyme.toolbox.fragment.mirror

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.view.SupportMenuInflater
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs

import com.bumptech.glide.Glide
import com.meizu.flyme.toolbox.activity.MirrorNewActivity
import com.meizu.flyme.toolbox.util.CameraErrorDialogs
import com.meizu.flyme.toolbox.util.ImageUtils
import com.meizu.flyme.toolbox.util.SystemBarUtils
import com.meizu.flyme.toolbox.widget.photoview.PhotoView
import com.ruiwei.rv.toolbox.R

import flyme.support.v7.app.ShowAtBottomAlertDialog
import flyme.support.v7.view.ActionBarPolicy
import flyme.support.v7.view.menu.MenuBuilder
import flyme.support.v7.widget.ActionMenuPresenter
import flyme.support.v7.widget.ActionMenuView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImageViewerXFragment : Fragment(), MenuBuilder.Callback {

    /**
     * The single filePath argument feeds loading, sharing and deleting, so all three act on the
     * same file.
     */
    private val args: ImageViewerXFragmentArgs by navArgs()
    private lateinit var photoView: PhotoView
    private var actionMenuView: ActionMenuView? = null
    private lateinit var bottomBar: RelativeLayout
    /**
     * Its animating flag is checked before each tap so toggles never start mid-animation.
     */
    private lateinit var controlPanel: ControlPanelAnimator
    /**
     * Non-null only while a dialog exists; the dismiss listener clears it so the next delete
     * builds a fresh one.
     */
    private var dialog: ShowAtBottomAlertDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_share_picture, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        photoView = view.findViewById(R.id.iv_preview_picture)
        bottomBar = view.findViewById(R.id.bottom_bar)
        controlPanel = ControlPanelAnimator(bottomBar, false)
        photoView.setOnEventActionListener(object : PhotoView.OnPhotoTapListener {
            override fun onPhotoTap() {
                val activity = activity ?: return
                // Drops taps during a running animation or while the activity is finishing,
                // avoiding overlapping or useless toggles.
                if (controlPanel.animating || activity.isFinishing) {
                    return
                }
                // The host is assumed to be MirrorNewActivity; any other host throws
                // ClassCastException here.
                val mirrorActivity = activity as MirrorNewActivity
                if (!mirrorActivity.canProcessToolbarNavigationBar()) return
                val window = mirrorActivity.window
                if (window != null) {
                    // The bottom bar's current visibility decides the direction, so toolbar, panel
                    // and system bars move together.
                    if (bottomBar.visibility == View.VISIBLE) {
                        mirrorActivity.hideToolbar()
                        controlPanel.animateVisibility(View.INVISIBLE)
                        if (!mirrorActivity.isWindowMode()) SystemBarUtils.setImmersiveMode(window, false)
                    } else {
                        mirrorActivity.showToolbar()
                        controlPanel.animateVisibility(View.VISIBLE)
                        if (!mirrorActivity.isWindowMode()) SystemBarUtils.setImmersiveMode(window, true)
                    }
                }
            }
        })
        // 显示导航栏时为底栏留出导航栏高度
        if (SystemBarUtils.isNavigationBarVisible(activity)) {
            val paddingStart = bottomBar.paddingStart
            val paddingEnd = bottomBar.paddingEnd
            val paddingTop = bottomBar.paddingTop
            val navigationBarHeight = SystemBarUtils.getNavigationBarHeight(activity)
            // Example: an existing bottom padding of 16 px plus a 48 px navigation bar gives 64
            // px, keeping the menu above the bar.
            val paddingBottom = bottomBar.paddingBottom + navigationBarHeight
            bottomBar.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom)
        }
        // The menu is built on the next animation frame instead of inline during view creation.
        view.postOnAnimation { inflateShareMenu() }
        Glide.with(view).load(args.filePath).into(photoView)
    }


    @SuppressLint("RestrictedApi")
    private fun inflateShareMenu() {
        val context = activity ?: return
        val menu = MenuBuilder(context)
        menu.setCallback(this)
        val presenter = ActionMenuPresenter(context)
        presenter.id = androidx.preference.R.id.action_menu_presenter
        presenter.setExpandedActionViewsExclusive(true)
        val policy = ActionBarPolicy.get(context)
        val maxAllowedWidth =
            (context.resources.displayMetrics.widthPixels - 2 * policy.splitActionBarPadding)
        presenter.setWidthLimit(maxAllowedWidth, true)
        presenter.setItemLimit(Int.MAX_VALUE)
        presenter.setIsSplit(true)
        ensureMenuView()
        menu.addMenuPresenter(presenter)
        actionMenuView?.setPresenter(presenter)
        // Item-change dispatch is paused while inflating so the presenter updates once after all
        // items are added rather than per item.
        menu.stopDispatchingItemsChanged()
        SupportMenuInflater(context).inflate(R.menu.menu_mirror_share_pic, menu)
        menu.startDispatchingItemsChanged()
    }

    /**
     * Creates at most one ActionMenuView. The layoutParams cast works because addView on a
     * RelativeLayout supplies RelativeLayout.LayoutParams.
     */
    private fun ensureMenuView() {
        if (actionMenuView != null) return
        val actionMenuView = ActionMenuView(activity)
        this.actionMenuView = actionMenuView
        bottomBar.addView(actionMenuView)
        val lp = actionMenuView.layoutParams as RelativeLayout.LayoutParams
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT
        lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT
        actionMenuView.layoutParams = lp
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onMenuModeChange(menu: MenuBuilder?) {

    }

    /**
     * Always returns true, including for unknown ids and when the activity is gone.
     */
    override fun onMenuItemSelected(menu: MenuBuilder?, item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_share -> {
                ImageUtils.shareImage(activity, args.filePath)
            }
            R.id.action_delete -> {
                val activity = activity ?: return true
                val mirrorNewActivity = activity as MirrorNewActivity
                // Reuses an existing dialog, so repeated delete taps never stack dialogs.
                if (dialog == null) {
                    dialog = CameraErrorDialogs.createConfirmDialog(
                        mirrorNewActivity,
                        getString(R.string.mirror_delete_dialog_delete_text),
                        DeleteClickListener(this, mirrorNewActivity)
                    )
                    dialog?.setOnDismissListener {
                        dialog = null
                        mirrorNewActivity.setIgnoreContentTouch(false)
                    }
                }
                dialog?.show()
                // Touches stay ignored until the dismiss listener resets the flag.
                mirrorNewActivity.setIgnoreContentTouch(true)
            }
        }
        return true
    }

    /**
     * Runs the deletion in the fragment's lifecycleScope on IO, so it is cancelled if that
     * lifecycle ends. Only a successful delete switches to Main and calls onBackPressed; a failed
     * one leaves the screen unchanged.
     */
    private class DeleteClickListener(
        val fragment: ImageViewerXFragment,
        private val activity: MirrorNewActivity
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.lifecycleScope.launch(Dispatchers.IO) {
                val args = fragment.args
                if (ImageUtils.deleteImage(activity, args.filePath)) {
                    withContext(Dispatchers.Main) {
                        activity.onBackPressed()
                    }
                }
            }
        }

    }
}
