/*
 * Displays one picture file full screen inside a MirrorActivity, with a bottom bar holding share
 * and delete actions. The path comes from setFilePath or the saved state, and onCreate starts
 * LoadPictureRunnable on a new thread. That runnable decodes, rotates and scales the image and
 * hands it to BitmapHandler on the thread that created it. showBitmap shows the result at once if
 * photoView exists, or flags it pending so onCreateView shows it. Tapping the photo toggles the
 * bottom bar through animateControlPanel together with the activity's title bar, and deleting goes
 * through a confirm dialog and an AsyncTask that then leaves the screen.
 */
package com.meizu.flyme.toolbox.fragment;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.ViewPropertyAnimatorCompatSet;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.fragment.app.Fragment;

import com.meizu.flyme.toolbox.activity.MirrorActivity;
import com.meizu.flyme.toolbox.util.AnimInterpolators;
import com.meizu.flyme.toolbox.util.CameraErrorDialogs;
import com.meizu.flyme.toolbox.util.ImageUtils;
import com.meizu.flyme.toolbox.util.Logger;
import com.meizu.flyme.toolbox.util.SystemBarUtils;
import com.meizu.flyme.toolbox.widget.photoview.PhotoView;
import com.ruiwei.rv.toolbox.R;

import flyme.support.v7.app.ShowAtBottomAlertDialog;
import flyme.support.v7.view.ActionBarPolicy;
import flyme.support.v7.view.menu.MenuBuilder;
import flyme.support.v7.widget.ActionMenuPresenter;
import flyme.support.v7.widget.ActionMenuView;
import flyme.support.v7.widget.Toolbar;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

public class SharePictureFragment extends Fragment implements MenuBuilder.Callback, MirrorActivity.Callback {

    private static final String TAG = "SharePictureFragment";

    /**
     * Bundle key under which the picture path survives recreation.
     */
    private static final String STATE_TAKE_PICTURE_RESULT ="tack_picture_file_path";

    private PhotoView photoView;
    private MirrorActivity mirrorActivity;
    private String filePath;
    /**
     * Non-null only while a delete confirmation exists; the dismiss listener resets it so the next
     * delete builds a fresh dialog.
     */
    private ShowAtBottomAlertDialog deleteDialog;

    private RelativeLayout bottomBar;
    private Toolbar toolbar;
    private ActionMenuView actionMenuView;

    private Bitmap bitmap;
    /**
     * Set when a bitmap arrives before photoView exists, so onCreateView shows the stored bitmap.
     */
    private boolean bitmapPending;

    private BitmapHandler bitmapHandler;

    /**
     * The bar animation currently running, set through ControlPanelListener.attach and cancelled
     * before a new one starts.
     */
    private ViewPropertyAnimatorCompatSet controlPanelAnimator;
    /**
     * One listener shared by every bar animation; attach rewrites its target visibility each time.
     */
    private ControlPanelListener panelListener = new ControlPanelListener();

    @Override
    public boolean onContentViewTouch() {
        Log.e(TAG, "onContentViewTouch");
        // Logs and reports true for every content touch.
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mirrorActivity = (MirrorActivity) getActivity();
        // Gives the window a dark background behind the full-screen photo.
        mirrorActivity.getWindow().getDecorView().setBackgroundDrawable(getResources()
                .getDrawable(android.R.color.background_dark));

        // A path set through setFilePath before onCreate wins over the saved one.
        if (filePath == null && savedInstanceState != null) {
            filePath = savedInstanceState.getString(STATE_TAKE_PICTURE_RESULT);
        }

        if (filePath != null) {
            // Created here on the main thread so the loader's messages are handled there; without
            // a path no load starts.
            bitmapHandler = new BitmapHandler(this);
            new Thread(new LoadPictureRunnable(filePath)).start();
        }

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_share_picture, container, false);
        bottomBar = view.findViewById(R.id.bottom_bar);


        if (SystemBarUtils.hasNavigationBar() && container != null && container.getContext() != null) {
            int paddingStart = bottomBar.getPaddingStart();
            int paddingTop = bottomBar.getPaddingTop();
            int paddingEnd = bottomBar.getPaddingEnd();
            // Adds the navigation bar height to the existing bottom padding, e.g. 24 + 126 = 150
            // px, keeping the menu above the bar.
            int paddingBottom = bottomBar.getPaddingBottom() + SystemBarUtils.getNavigationBarHeight(mirrorActivity);

            bottomBar.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
        }

        photoView = view.findViewById(R.id.iv_preview_picture);
        photoView.setOnEventActionListener(new PhotoView.OnPhotoTapListener() {

            @Override
            public void onPhotoTap() {
                // toggle the control panel and title bar
                if(mirrorActivity==null||mirrorActivity.isFinishing()||mirrorActivity.getWindow()==null) {
                    return;
                }

                Window window = mirrorActivity.getWindow();
                // The bar's current visibility is the toggle state: a visible bar is hidden
                // together with the title bar, otherwise both are shown.
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    animateControlPanel(View.GONE);
                    mirrorActivity.customTitleBarAnimateToVisibility(View.GONE);
                    if (SystemBarUtils.hasNavigationBar()) SystemBarUtils.setImmersiveMode(window, false);
                } else {
                    animateControlPanel(View.VISIBLE);
                    mirrorActivity.customTitleBarAnimateToVisibility(View.VISIBLE);
                    SystemBarUtils.setImmersiveMode(window, true);
                }


            }
        });

        Logger.logDebug("SharePictureFragment", "onResume");
        // Builds the menu on the next animation frame after the view is created rather than during
        // inflation.
        view.postOnAnimation(new Runnable() {
            @Override
            public void run() {
                setupShareMenu();
            }
        });
        toolbar = mirrorActivity.findViewById(R.id.custom_title_bar);
        // Registers for onContentViewTouch and onBackPressed from the activity.
        mirrorActivity.setCallback(this);

        // Shows a bitmap that finished loading while no view existed, for example after the view
        // is rebuilt; a recycled one is skipped.
        if (bitmapPending && bitmap != null && !bitmap.isRecycled()) {
            showBitmap(bitmap);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.logDebug(TAG, "sharePictureFragment------onDestroyView");
        // Reverses showBitmap hiding the title bar content.
        mirrorActivity.setTitleBarContentVisibility(true);

    }


    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, final MenuItem item) {
        // Without a path neither action can act, so the item is reported unhandled.
        if (filePath == null) {
            return false;
        }

        int itemId = item.getItemId();
        if (itemId == R.id.action_delete) {
            if (deleteDialog == null) {
                // Built once per showing; confirming deletes whatever path is current at that
                // moment.
                deleteDialog = CameraErrorDialogs.createConfirmDialog(
                        mirrorActivity, mirrorActivity.getString(R.string.mirror_delete_dialog_delete_text),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteFile(filePath);
                            }
                        });
                deleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        deleteDialog = null;
                        mirrorActivity.setIgnoreContentTouch(false);
                    }
                });
            }
            deleteDialog.show();
            // Content touches are ignored while the dialog is up and re-enabled when it is
            // dismissed.
            mirrorActivity.setIgnoreContentTouch(true);
        } else if (itemId == R.id.action_share) {
            ImageUtils.shareImage(mirrorActivity, filePath);
        }

        return true;
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saves the path so a recreated fragment reloads the picture in onCreate; onCreate
            // reads it back with getString, which works because the stored value is a String.
            outState.putCharSequence(STATE_TAKE_PICTURE_RESULT, filePath);
        }
    }

    // Deletes through the media store when the image is indexed, otherwise from disk
    @SuppressLint("StaticFieldLeak")
    private void deleteFile(final String fileName) {
        // Runs the lookup and delete off the main thread and leaves the screen only when something
        // was actually deleted.
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Context context = getActivity();
                if (context == null) return false;

                ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
                // Looks up the media row whose DATA column equals the path, reading only its _ID.
                Cursor c = MediaStore.Images.Media.query(contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        , new String[]{MediaStore.Images.Media._ID}
                        , MediaStore.Images.Media.DATA + "=?"
                        , new String[]{fileName}, null);
                boolean result;
                // When the image is indexed, its row is deleted by content URI and succeeds only
                // if exactly one row went; otherwise the file itself is deleted from disk.
                if (c != null && c.moveToFirst()) {
                    long id = c.getLong(0);
                    Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    result = contentResolver.delete(deleteUri, null, null) == 1;
                } else {
                    File file = new File(fileName);
                    result = file.delete();
                }
                // Closed on both branches once the result is known.
                if (c != null) {
                    c.close();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean deleted) {
                if (deleted) {
                    // Leaves the preview after a successful delete; a failure keeps it open with
                    // no message.
                    mirrorActivity.onBackPressed();
                }
            }
        };

        task.execute();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private void ensureActionMenuView() {
        if (actionMenuView == null) {
            // Created once and added to the bottom bar; after addView the bar has given it
            // RelativeLayout params, which the cast relies on, and these are then set to the bar's
            // full width.
            this.actionMenuView = new ActionMenuView(mirrorActivity);
            this.bottomBar.addView(actionMenuView);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionMenuView.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            actionMenuView.setLayoutParams(layoutParams);
        }
    }

    @SuppressLint("RestrictedApi")
    private void setupShareMenu() {
        MenuBuilder menuBuilder = new MenuBuilder(mirrorActivity);
        menuBuilder.setCallback(this);
        ActionMenuPresenter actionMenuPresenter = new ActionMenuPresenter(mirrorActivity);
        actionMenuPresenter.setId(R.id.action_menu_presenter);
        actionMenuPresenter.setExpandedActionViewsExclusive(true);
        ActionBarPolicy policy = ActionBarPolicy.get(mirrorActivity);
        int padding = policy.getSplitActionBarPadding();
        // Width limit is the screen width minus the split padding on both sides, e.g. 1080 - 2 *
        // 24 = 1032 px; with no item limit, only width decides which items fit.
        int width = mirrorActivity.getResources().getDisplayMetrics().widthPixels - padding * 2;
        actionMenuPresenter.setWidthLimit(width, true);
        actionMenuPresenter.setItemLimit(Integer.MAX_VALUE);
        actionMenuPresenter.setIsSplit(true);

        ensureActionMenuView();
        menuBuilder.addMenuPresenter(actionMenuPresenter);
        actionMenuView.setPresenter(actionMenuPresenter);
        // Holds change notifications while the menu XML is inflated, so the presenter updates once
        // after all items are in.
        menuBuilder.stopDispatchingItemsChanged();
        MenuInflater menuInflate = new SupportMenuInflater(mirrorActivity);
        menuInflate.inflate(R.menu.menu_mirror_share_pic, menuBuilder);
        menuBuilder.startDispatchingItemsChanged();
    }

    /**
     * Scales width and height by separate factors, so the aspect ratio is not kept, e.g. 4000 x
     * 3000 to 1080 x 2340 uses 0.27 and 0.78; returns null for a null source, with filtering on.
     */
    private static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        if (origin == null) {
            return null;
        }
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    public void setFilePath(String path) {
        filePath = path;
    }

    /**
     * A 90 or 270 degree turn swaps the sides, e.g. 4000 x 3000 becomes 3000 x 4000; createBitmap
     * may return the source itself, which callers check before recycling.
     */
    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // Shows the bitmap, or keeps it until the view has been created
    private void showBitmap(Bitmap bitmap) {
        // Stored even when shown, so onCreateView can display it again on a rebuilt view.
        this.bitmap = bitmap;
        if (this.photoView == null) {
            bitmapPending = true;
        } else {
            photoView.setImageBitmap(this.bitmap);
            // Hides the activity's own title content and shows the custom title bar toolbar in its
            // place.
            mirrorActivity.setTitleBarContentVisibility(false);
            mirrorActivity.hideToolbar();
            toolbar.setVisibility(View.VISIBLE);
            bitmapPending = false;
        }
    }

    /**
     * Runs on the thread started in onCreate; any exception is logged and nothing is posted.
     */
    private class LoadPictureRunnable implements Runnable{

        private String filePath;

        LoadPictureRunnable(String filePath) {

            this.filePath = filePath;
        }

        @Override
        public void run() {
            File file = new File(filePath);
            // A directory or missing path ends the load silently.
            if (file.isDirectory() || !file.exists()) {
                return ;
            }
            Bitmap bm;
            try {
                // The rotation is read from the file before decoding so the decoded pixels can be
                // turned upright.
                final int degree = ImageUtils.readRotationDegree(filePath);
                FileInputStream fis = new FileInputStream(file);
                bm = BitmapFactory.decodeStream(fis);
                fis.close();

                // An undecodable file gives a null bitmap, and nothing is shown.
                if (bm != null) {
                    if (degree > 0) {
                        Bitmap rotateBitmap = rotateBitmap(degree, bm);
                        // Each intermediate is recycled unless createBitmap returned the same
                        // object, so only the final bitmap stays alive.
                        if (rotateBitmap != bm) {
                            bm.recycle();
                        }
                        bm = rotateBitmap;
                    }

                    // Stretches the image to the current decor view size, read through getActivity
                    // from this background thread.
                    Bitmap scaleBitmap = scaleBitmap(bm ,
                            getActivity().getWindow().getDecorView().getWidth(),
                            getActivity().getWindow().getDecorView().getHeight());

                    if (scaleBitmap != bm) {
                        bm.recycle();
                    }

                    // Hands the result to the main thread through the handler.
                    bitmapHandler.postBitmap(scaleBitmap);
                }
            } catch (Exception e) {
                Logger.logError(TAG, "LoadPictureRunnable failed, "+e.getMessage());
            }

            return ;
        }
    }

    /**
     * Static, with a weak reference, so a queued message does not keep a destroyed fragment alive.
     */
    private static class BitmapHandler extends Handler {

        private WeakReference<SharePictureFragment> fragmentRef;

        public BitmapHandler(SharePictureFragment fragment) {
            super();
            fragmentRef = new WeakReference<>(fragment);
        }

        public void postBitmap(Bitmap bitmap) {
            // Message code 1 carries the bitmap.
            obtainMessage(1, bitmap).sendToTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    SharePictureFragment fragment = fragmentRef.get();
                    Bitmap bitmap = (Bitmap)msg.obj;
                    // Drops the bitmap when the fragment is gone or the bitmap was recycled.
                    if (fragment == null || bitmap.isRecycled()) {
                        return;
                    } else {
                        fragment.showBitmap(bitmap);
                    }
                    break;
                case 0:
                default:
                    break;
            }
        }
    }


    @SuppressLint("RestrictedApi")
    private void animateControlPanel(int visibility) {
        // Cancelling first keeps two slides from running on the bar at once.
        if (controlPanelAnimator != null) {
            controlPanelAnimator.cancel();
        }

        if ((visibility == View.VISIBLE) && bottomBar.getVisibility() == View.GONE) {
            // A bar that has never been laid out measures 0, so the height falls back to the
            // dimension resource.
            int barHeight = bottomBar.getMeasuredHeight();
            if (barHeight == 0) {
                barHeight = getResources().getDimensionPixelSize(R.dimen.mirror_control_panel_height);
            }

            if (bottomBar.getVisibility() != View.VISIBLE) {
                // Moves the bar below its resting place so it slides up into view.
                ViewCompat.setTranslationY(bottomBar, barHeight);
            }
            ViewPropertyAnimatorCompatSet set = new ViewPropertyAnimatorCompatSet();

            ViewPropertyAnimatorCompat translation = ViewCompat.animate(bottomBar).translationY(0);
            translation.setInterpolator(AnimInterpolators.TRANSLATE_INTERPOLATOR);
            set.play(translation);

            set.setDuration(250);
            set.setListener(panelListener.attach(set, visibility));

            set.start();
        } else if (bottomBar.getVisibility() == View.VISIBLE) {
            // The hide slides down by the measured height; the bar stays VISIBLE until the
            // listener sets GONE at the end.
            int barHeight = bottomBar.getMeasuredHeight();
            ViewPropertyAnimatorCompatSet set = new ViewPropertyAnimatorCompatSet();

            ViewPropertyAnimatorCompat translation = ViewCompat.animate(bottomBar).translationY(barHeight);
            translation.setInterpolator(AnimInterpolators.TRANSLATE_INTERPOLATOR);
            set.play(translation);


            set.setDuration(250);
            set.setListener(panelListener.attach(set, visibility));
            set.start();
        }
    }

    /**
     * Visibility changes happen here rather than in animateControlPanel: start makes the bar
     * VISIBLE so it can be seen sliding either way, and a normal end applies the target.
     */
    private class ControlPanelListener implements ViewPropertyAnimatorListener {
        int targetVisibility;
        private boolean cancelled = false;
        /**
         * Records the set as the running animator and the visibility to apply at the end, then
         * returns itself for setListener.
         */
        public ControlPanelListener attach(ViewPropertyAnimatorCompatSet set, int targetVisibility) {
            controlPanelAnimator = set;
            this.targetVisibility = targetVisibility;
            return this;
        }
        @Override
        public void onAnimationCancel(View view) {
            cancelled = true;
        }

        @Override
        public void onAnimationEnd(View view) {
            // A cancelled animation leaves visibility to the one that replaced it.
            if (cancelled) {
                return;
            }
            controlPanelAnimator = null;
            bottomBar.setVisibility(targetVisibility);
        }

        @Override
        public void onAnimationStart(View view) {
            bottomBar.setVisibility(View.VISIBLE);
            // Reset at each start because the same instance serves every animation.
            cancelled = false;
        }
    }
}
