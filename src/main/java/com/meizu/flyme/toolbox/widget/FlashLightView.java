/*
 * Draws a vertical flashlight slider with an off position and either three numbered levels or one
 * "ON" level, and turns touches into level changes. A press on the slider can drag it by a pixel
 * offset. A press elsewhere in the column picks a level by height. Release animates the offset to
 * a resting position. During drawing, drawSlider derives mCurrentLevel from the offset;
 * onTouchEvent and the animation end compare it with mPreLevel to notify the listener and play
 * haptic and sound feedback. The sound pool is created on attach, and it and the velocity tracker
 * are released on detach.
 */
package com.meizu.flyme.toolbox.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.SoundPool;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.PathInterpolator;

import androidx.annotation.Nullable;

import com.meizu.flyme.toolbox.util.DeviceUtils;
import com.meizu.flyme.toolbox.util.ThreadUtils;
import com.ruiwei.rv.toolbox.R;

public class FlashLightView extends View {
    private static final String TAG = "FlashLightView";
    /**
     * Half the button height, 82dp, so buttons are 164dp tall; since that exceeds the 55dp level
     * step, neighbouring buttons overlap and drawing order decides which one shows.
     */
    private int mButtonHalfHeight = (int) dpToPx(84  - 2);
    private int mButtonHalfWidth = (int) dpToPx(60.0F);
    private Paint mBackgroundPaint;
    private int mCenterX;
    private int mCenterY;
    /**
     * Equal to the half width, so each button's short ends are fully rounded.
     */
    private int mCornerRadius = (int) dpToPx(60.0F);
    /**
     * Slider offset from mCenterY in pixels: mLevelStep for off, then 0, -mLevelStep and
     * -2*mLevelStep for levels 0, 1 and 2; negative moves it up.
     */
    private int mCurrentOffset;
    /**
     * Levels are -1 for off and 0, 1, 2 for the labels "1", "2", "3"; -2 means nothing has been
     * drawn yet.
     */
    private int mCurrentLevel = -2;
    /**
     * Last level reported to the listener or set from outside; a change is detected by comparing
     * it with mCurrentLevel.
     */
    private int mPreLevel = -2;
    private int mDeltaY;
    private Paint mGradientPaint;
    private Paint mTrackPaint;
    private int mLastTouchY;
    /**
     * Vertical distance in pixels between adjacent level positions.
     */
    private int mLevelStep = (int) dpToPx(55 + 10 - 10 );
    private OnLevelChangeListener mOnLevelChangeListener;
    private Paint mLinePaint;
    private Paint mOnDotPaint;
    private Paint mOffDotPaint;
    private Paint mTextPaint;
    private int mSoundId;
    private SoundPool mSoundPool;
    private int mTouchDownX;
    private int mTouchY;
    private VelocityTracker mVelocityTracker;
    /**
     * While true, no drag is in progress and moves within 50px of mLastTouchY leave the slider
     * still.
     */
    private boolean mReadyForDrag = true;
    /**
     * True when the gesture began in the column but off the slider, so moves are ignored and
     * release jumps to the tapped level.
     */
    private boolean mIsColumnTap = false;
    private boolean mIsTap = true;
    /**
     * Set after start feedback so one level feedback follows it later.
     */
    private boolean mPendingFeedback = false;
    /**
     * False makes a two-position switch (off and "ON"), with the drag offset clamped to [0,
     * mLevelStep].
     */
    private boolean mIsThreeLevel = true;

    public FlashLightView(Context context) {
        super(context);
        initPaints();
    }

    public FlashLightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public FlashLightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Same level-to-offset table as setCurrentLevel; an unknown level gives 0, the level-0
     * position.
     */
    private int getCurrentLevelY() {
        switch (mCurrentLevel) {
            case -1:
                return mLevelStep;
            case 0:
                return 0;
            case 1:
                return -mLevelStep;
            case 2:
                return -mLevelStep * 2;
            default:
                return 0;
        }
    }

    public int getCurrentLevel() {
        return mCurrentLevel;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow: mSoundPool=" + mSoundPool);
        // The tracker is recycled on detach, so a reattached view needs a fresh one.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        if (mSoundPool == null) {
            SoundPool soundPool = new SoundPool.Builder().build();
            int soundId = soundPool.load(getContext(), R.raw.flashlight, 1);
            this.mSoundPool = soundPool;
            this.mSoundId = soundId;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow: mSoundPool=" + mSoundPool);
        // The pooled tracker goes back to its pool; the next attach takes a new one.
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        if (mSoundPool != null) {
            mSoundPool.release();
            // Zeroing the id makes a still-queued playSwitchSound task skip its play call.
            mSoundId = 0;
            mSoundPool = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawAllLevels(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mCenterX = getWidth() / 2;
        // The center sits at two-thirds of the height, leaving room above it for levels that rise
        // in steps of mLevelStep.
        mCenterY = getHeight() * 2 / 3;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event feeds the tracker, including a press this view then rejects, so
        // isSwipeAllowed sees the current velocity.
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownX = (int) event.getX();
                mLastTouchY = (int) event.getY();
                // The hit test shifts with mCurrentOffset because the slider moves; a press here
                // may become a drag.
                if (mTouchDownX >= mCenterX - mButtonHalfWidth && mTouchDownX <= mCenterX + mButtonHalfWidth
                        && mLastTouchY >= mCenterY - mButtonHalfHeight + mCurrentOffset && mLastTouchY <= mCenterY + mButtonHalfHeight + mCurrentOffset) {
                    mIsTap = true;
                    mIsColumnTap = false;
                    mReadyForDrag = true;
                    return true;
                } else if (mTouchDownX >= mCenterX - mButtonHalfWidth && mTouchDownX <= mCenterX + mButtonHalfWidth) {
                    if (mIsThreeLevel) {
                        if (mLastTouchY <= mCenterY + mButtonHalfHeight + mLevelStep && mLastTouchY > mCenterY + mButtonHalfHeight) {
                            mCurrentLevel = -1;
                        } else if (mLastTouchY <= mCenterY + mButtonHalfHeight && mLastTouchY > mCenterY + mButtonHalfHeight - mLevelStep) {
                            mCurrentLevel = 0;
                        } else if (mLastTouchY <= mCenterY - mButtonHalfHeight + mLevelStep && mLastTouchY > mCenterY - mButtonHalfHeight) {
                            // Top band of the level-0 button: from off it only reaches level 0,
                            // from any other level it gives 1.
                            if (mCurrentLevel < 0) {
                                mCurrentLevel = 0;
                            } else {
                                mCurrentLevel = 1;
                            }
                        } else if (mLastTouchY <= mCenterY - mButtonHalfHeight && mLastTouchY > mCenterY - mButtonHalfHeight - mLevelStep) {
                            mCurrentLevel = 1;
                        } else if (mLastTouchY <= mCenterY - mButtonHalfHeight - mLevelStep && mLastTouchY > mCenterY - mButtonHalfHeight - mLevelStep * 2) {
                            mCurrentLevel = 2;
                        } else if (mLastTouchY > mCenterY - mButtonHalfHeight - mLevelStep && mLastTouchY < mCenterY + mButtonHalfHeight) {
                            mCurrentLevel = 1;
                        }
                    } else if (mLastTouchY <= mCenterY + mButtonHalfHeight + mLevelStep && mLastTouchY > mCenterY + mButtonHalfHeight) {
                        mCurrentLevel = -1;
                    } else if (mLastTouchY <= mCenterY + mButtonHalfHeight && mLastTouchY > mCenterY + mButtonHalfHeight - mLevelStep) {
                        mCurrentLevel = 0;
                    } else if (mLastTouchY <= mCenterY - mButtonHalfHeight + mLevelStep && mLastTouchY > mCenterY - mButtonHalfHeight) {
                        if (mCurrentLevel < 0) {
                            mCurrentLevel = 0;
                        }
                    }
                    // Set even when no band matched, so release animates back to the current
                    // level's position.
                    mIsColumnTap = true;
                    return true;
                } else {
                    // Returning false on a press outside the column means the view gets no further
                    // events of that gesture.
                    return false;
                }


            case MotionEvent.ACTION_MOVE:
                // Column taps never drag, and isSwipeAllowed can veto a move; the else branch
                // still tracks the finger so no jump builds up.
                if (!mIsColumnTap && isSwipeAllowed(event)) {
                    if (mReadyForDrag) {
                        if (mPendingFeedback) {
                            Log.d(TAG, "onTouchEvent: 1");
                            performLevelFeedback();
                            mPendingFeedback = false;
                        } else if (Math.abs(event.getY() - mLastTouchY) > 50) {
                            mReadyForDrag = false;
                            mLastTouchY = (int) event.getY();
                            performStartFeedback();
                            mPendingFeedback = true;
                        }
                    } else {
                        // The offset follows the finger by the Y change since the last move;
                        // positive Y is down, toward off.
                        mTouchY = (int) event.getY();
                        mDeltaY = mTouchY - mLastTouchY;
                        mCurrentOffset += mDeltaY;
                        // Clamp at the off end; arriving there also plays any pending level
                        // feedback.
                        if (mCurrentOffset >= mLevelStep) {
                            if (mPendingFeedback) {
                                Log.d(TAG, "onTouchEvent: 2");
                                performLevelFeedback();
                                mPendingFeedback = false;
                            }
                            mCurrentOffset = mLevelStep;
                        } else if (mIsThreeLevel && mCurrentOffset <= -mLevelStep * 2) {
                            mCurrentOffset = -mLevelStep * 2;
                        } else if (!mIsThreeLevel && mCurrentOffset <= 0) {
                            mCurrentOffset = 0;
                        }
                        mLastTouchY = mTouchY;
                        // mCurrentLevel here is what the last onDraw derived from the offset, so a
                        // crossing is noticed on the first move after the redraw that crossed it.
                        if (mDeltaY < 0 && mCurrentLevel != mPreLevel) {
                            if (mPendingFeedback) {
                                Log.d(TAG, "onTouchEvent: 3");
                                performLevelFeedback();
                                mPendingFeedback = false;
                            }
                        }
                        if (mCurrentLevel != mPreLevel && mOnLevelChangeListener != null) {
                            // mPreLevel is updated before notifying so the same crossing is not
                            // reported twice.
                            mPreLevel = mCurrentLevel;
                            mOnLevelChangeListener.onLevelChanged(mCurrentLevel);
                            // After the first change of a gesture, or any change while moving up,
                            // the drag falls back into the 50px dead zone, so the slider pauses at
                            // that level.
                            if (!mIsTap || mDeltaY < 0) {
                                mReadyForDrag = true;
                            }
                            mIsTap = false;
                        }
                        invalidate();
                    }
                } else {
                    // Keeps the reference point current while moves are rejected.
                    mLastTouchY = (int) event.getY();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel only clears the velocity; the offset stays where the drag left it.
                mVelocityTracker.clear();
                break;
            case MotionEvent.ACTION_UP:
                mVelocityTracker.clear();
                // A column tap animates to the tapped level; a drag snaps to the step
                // computeTargetOffset picks.
                animateToLevel(mIsColumnTap);
                mIsColumnTap = false;
                mReadyForDrag = true;
                break;
        }
        return true;
    }

    /**
     * The listener is not notified: mPreLevel is made equal to the new level, so no change is
     * seen. In two-level mode positive levels become 0. A level outside -1..2 leaves the offset
     * unchanged, and the next draw derives mCurrentLevel from that offset again.
     */
    public void setCurrentLevel(int currentLevel) {
        if (mIsThreeLevel) {
            mCurrentLevel = currentLevel;
        } else {
            if (currentLevel > 0) {
                currentLevel = 0;
            }
            mCurrentLevel = currentLevel;
        }
        mPreLevel = mCurrentLevel;
        switch (mCurrentLevel) {
            case -1:
                mCurrentOffset = mLevelStep;
                break;
            case 0:
                mCurrentOffset = 0;
                break;
            case 1:
                mCurrentOffset = -mLevelStep;
                break;
            case 2:
                mCurrentOffset = -mLevelStep * 2;
                break;
            default:
                break;
        }
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }

    public void setLevelEnable(boolean isShow) {
        // Only the mode flag changes; the offset and picture follow on the next setCurrentLevel or
        // redraw.
        mIsThreeLevel = isShow;
    }

    /**
     * The listener receives each level crossed during a drag, and the final level at the end of
     * every release animation.
     */
    public void setOnSwitchClickListener(OnLevelChangeListener listener) {
        mOnLevelChangeListener = listener;
    }

    private void performLevelFeedback() {
        // DeviceUtils decides between the numeric feedback constant and long-press feedback that
        // ignores the global haptic setting; the switch sound follows either way.
        if (DeviceUtils.isLwFeedbackSupported()) {
            performHapticFeedback(31015);
        } else {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        playSwitchSound();
    }

    /**
     * Played when a drag leaves its dead zone; unlike level feedback it plays no sound.
     */
    private void performStartFeedback() {
        Log.d(TAG, "performFeedbackStart: ");
        if (DeviceUtils.isLwFeedbackSupported()) {
            performHapticFeedback(22140);
        } else {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    private void playSwitchSound() {
        // The pool is read once, so clearing mSoundPool on detach does not affect the queued task.
        // The task still needs a nonzero mSoundId when it runs, and any exception from play is
        // dropped.
        final SoundPool soundPool = mSoundPool;
        if(soundPool == null){
            return;
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mSoundId != 0) {
                        soundPool.play(mSoundId, 1, 1, 0, 0, 1);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Only exact resting offsets change the level; offsets in between keep the old one. Because
     * the last animation frame lands on a resting offset, onAnimationEnd reads the final level.
     */
    private void syncLevelFromOffset() {
        if (mCurrentOffset == mLevelStep) {
            mCurrentLevel = -1;
        } else if (mCurrentOffset == 0) {
            mCurrentLevel = 0;
        } else if (mCurrentOffset == -mLevelStep) {
            mCurrentLevel = 1;
        } else if (mCurrentOffset == -mLevelStep * 2) {
            mCurrentLevel = 2;
        }
    }

    /**
     * Also starts the slider at the off offset. The tracker is obtained here so touches work
     * before attach as well.
     */
    private void initPaints() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mGradientPaint = new Paint();
        mGradientPaint.setAntiAlias(true);
        mGradientPaint.setStyle(Paint.Style.FILL);
        mTrackPaint = new Paint();
        mTrackPaint.setAntiAlias(true);
        mTrackPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mOffDotPaint = new Paint();
        mOffDotPaint.setColor(0xFF46474F);
        mOffDotPaint.setAntiAlias(true);
        mOnDotPaint = new Paint();
        mOnDotPaint.setColor(0xFF1F7FFB);
        mOnDotPaint.setAntiAlias(true);
        mLinePaint = new Paint();
        mLinePaint.setColor(0xFF46474F);
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStrokeWidth(5);
        mTextPaint = new Paint();
        mTextPaint.setColor(0xB3FFFFFF);
        mTextPaint.setAntiAlias(true);
        // Text size is in raw pixels, unlike the dp-based geometry.
        mTextPaint.setTextSize(42);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mCurrentOffset = mLevelStep;
    }

    /**
     * Velocity is in pixels per second from computeCurrentVelocity(1000). Moving down is allowed
     * when Y is at least 2*mLevelStep. Moving up is allowed when Y is at or above the off button's
     * bottom edge, mCenterY + half height + mLevelStep. Zero velocity allows neither.
     */
    private boolean isSwipeAllowed(MotionEvent event) {
        int touchY = (int) event.getY();
        mVelocityTracker.computeCurrentVelocity(1000);
        float velocityY = mVelocityTracker.getYVelocity();
        int firstLevelY = mCenterY + mButtonHalfHeight + mLevelStep;

        if (velocityY > 0 && touchY >= mLevelStep * 2) {
            return true;
        } else if (velocityY < 0 && touchY <= firstLevelY) {
            return true;
        }
        return false;
    }

    private void drawAllLevels(Canvas canvas) {
        // The button at the lower end of the slider's current span is drawn last among the buttons
        // so it covers its neighbours, then the slider goes on top. A level counts only once
        // reached exactly: with mLevelStep 165, offset 100 is off, -100 is still level 0 and -165
        // is level 1.
        if (mIsThreeLevel) {
            if (mCurrentOffset < mLevelStep && mCurrentOffset >= 0) {
                drawLevelButton(canvas, "3", -mLevelStep * 2, 0xFF626470, false);
                drawLevelButton(canvas, "2", -mLevelStep, 0xFF51535E, false);
                drawLevelButton(canvas, "1", 0, 0xFF3E3F4B, false);
                drawLevelButton(canvas, null, mLevelStep, 0xFF2D2E39, true);
                drawSlider(canvas, mCurrentOffset, mCurrentOffset > 0 ? -1 : 0);
            } else if (mCurrentOffset < 0 && mCurrentOffset >= -mLevelStep) {
                drawLevelButton(canvas, "3", -mLevelStep * 2, 0xFF626470, false);
                drawLevelButton(canvas, "2", -mLevelStep, 0xFF51535E, false);
                drawLevelButton(canvas, null, mLevelStep, 0xFF2D2E39, true);
                drawLevelButton(canvas, "1", 0, 0xFF3E3F4B, false);

                drawSlider(canvas, mCurrentOffset, mCurrentOffset <= -mLevelStep ? 1 : 0);
            } else if (mCurrentOffset < -mLevelStep && mCurrentOffset >= -mLevelStep * 2) {
                drawLevelButton(canvas, "3", -mLevelStep * 2, 0xFF626470, false);
                drawLevelButton(canvas, null, mLevelStep, 0xFF2D2E39, true);
                drawLevelButton(canvas, "1", 0, 0xFF3E3F4B, false);
                drawLevelButton(canvas, "2", -mLevelStep, 0xFF51535E, false);

                drawSlider(canvas, mCurrentOffset, mCurrentOffset <= -mLevelStep * 2 ? 2 : 1);
            } else {
                drawLevelButton(canvas, "3", -mLevelStep * 2, 0xFF626470, false);
                drawLevelButton(canvas, "2", -mLevelStep, 0xFF51535E, false);
                drawLevelButton(canvas, "1", 0, 0xFF3E3F4B, false);
                drawLevelButton(canvas, null, mLevelStep, 0xFF2D2E39, true);
                drawSlider(canvas, mCurrentOffset, -1);
            }
        } else {
            if (mCurrentOffset < mLevelStep && mCurrentOffset >= 0) {
                drawLevelButton(canvas, "ON", 0, 0xFF3E3F4B, false);
                drawLevelButton(canvas, null, mLevelStep, 0xFF2D2E39, true);
                drawSlider(canvas, mCurrentOffset, mCurrentOffset > 0 ? -1 : 0);
            } else {
                drawLevelButton(canvas, "ON", 0, 0xFF3E3F4B, false);
                drawLevelButton(canvas, null, mLevelStep, 0xFF2D2E39, true);
                drawSlider(canvas, mCurrentOffset, -1);
            }
        }
    }

    @TargetApi(21)
    private void animateToLevel(boolean isTrack) {
        // Start and target are fixed here; for a column tap the target comes from the level chosen
        // at press time, before any redraw changes it.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(mCurrentOffset, isTrack ? getCurrentLevelY() : computeTargetOffset());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentOffset = (int) animation.getAnimatedValue();
                // Each frame updates the level at resting offsets, and the redraw runs drawSlider,
                // which sets it too.
                syncLevelFromOffset();
                invalidate();
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animation) {
                Log.d(TAG, "onAnimationCancel: ");
            }

            public void onAnimationEnd(Animator animation) {
                Log.d(TAG, "onAnimationEnd: mPreLevel=" + mPreLevel + " mCurrentLevel=" + mCurrentLevel);
                if (mOnLevelChangeListener != null) {
                    // Feedback plays if start feedback is still pending or the level differs from
                    // the last report, except when staying at level 2. The listener is then told
                    // the final level, even if unchanged. With no listener set, none of this
                    // happens.
                    if (mPendingFeedback || mPreLevel != mCurrentLevel) {
                        Log.d(TAG, "onAnimationEnd:performFeedbackEnd mPreLevel=" + mPreLevel + " mCurrentLevel=" + mCurrentLevel);
                        if (mPreLevel != 2 || mCurrentLevel != 2) {
                            performLevelFeedback();
                        }
                        mPendingFeedback = false;
                    }
                    mPreLevel = mCurrentLevel;
                    mOnLevelChangeListener.onLevelChanged(mCurrentLevel);
                }
            }

            public void onAnimationRepeat(Animator animation) {
                Log.d(TAG, "onAnimationRepeat: ");
            }

            public void onAnimationStart(Animator animation) {
                Log.d(TAG, "onAnimationStart: ");
            }
        });
        valueAnimator.setDuration(260);
        // Cubic-bezier timing with control points (0.6, 0) and (0.2, 1).
        valueAnimator.setInterpolator(new PathInterpolator(0.6f, 0.0f, 0.2f, 1.0f));
        valueAnimator.start();
    }

    /**
     * Snaps by half steps within the level's span. With mLevelStep 165, from off an offset of 82
     * or more returns to 165 and less goes to 0. At level 0, below -82 goes to -165. At levels 1
     * and 2, -247 or less goes to -330, otherwise -165.
     */
    private int computeTargetOffset() {
        switch (mCurrentLevel) {
            case -1:
                if (mCurrentOffset >= mLevelStep / 2) {
                    return mLevelStep;
                }
                return 0;
            case 0:
                if (mCurrentOffset < -(mLevelStep / 2)) {
                    return -mLevelStep;
                }
                return 0;
            case 1:
                if (mCurrentOffset <= -mLevelStep - mLevelStep / 2) {
                    return -mLevelStep * 2;
                }
                return -mLevelStep;
            case 2:
                if (mCurrentOffset <= -mLevelStep - mLevelStep / 2) {
                    return -mLevelStep * 2;
                }
                return -mLevelStep;
            default:
                return 0;
        }
    }

    /**
     * Matches the fill of that level's button in drawAllLevels; an unknown level gives 0, a fully
     * transparent colour.
     */
    private int levelColor(int level) {
        switch (level) {
            case -1:
                return 0XFF2D2E39;
            case 0:
                return 0XFF3E3F4B;
            case 1:
                return 0XFF51535E;
            case 2:
                return 0XFF626470;
            default:
                return 0;
        }
    }

    /**
     * Labels are drawn twice, half the half height above the center and near the bottom edge. With
     * yOffset mLevelStep, "OFF" lands half a step above the off button's bottom edge.
     */
    private void drawLevelButton(Canvas canvas, String str, int yOffset, int bgColor, boolean isOffButton) {
        RectF rect = new RectF();
        rect.set(mCenterX - mButtonHalfWidth, mCenterY - mButtonHalfHeight + yOffset, mCenterX + mButtonHalfWidth, mCenterY + mButtonHalfHeight + yOffset);
        mBackgroundPaint.setColor(bgColor);
        canvas.drawRoundRect(rect, mCornerRadius, mCornerRadius, mBackgroundPaint);

        if (!TextUtils.isEmpty(str)) {
            canvas.drawText(str, mCenterX, mCenterY - mButtonHalfHeight / 2 + yOffset, mTextPaint);
            canvas.drawText(str, mCenterX, mCenterY + mButtonHalfHeight - mButtonHalfWidth / 2 + yOffset, mTextPaint);
        }
        if (isOffButton) {
            canvas.drawText("OFF", mCenterX, mCenterY + mButtonHalfHeight + yOffset / 2, mTextPaint);
        }
    }

    /**
     * Writes mCurrentLevel as a side effect, which is how a drag turns the offset into a level;
     * the first draw also replaces the -2 placeholder in mPreLevel. The face is inset 5dp inside
     * the track and filled with a diagonal gradient.
     */
    private void drawSlider(Canvas canvas, int offset, int currentLevel) {
        mCurrentLevel = currentLevel;
        if (mPreLevel == -2) {
            mPreLevel = currentLevel;
        }
        LinearGradient gradient = new LinearGradient(mCenterX - mButtonHalfWidth, mCenterY - mButtonHalfHeight + offset, mCenterX + mButtonHalfWidth,
                mCenterY + mButtonHalfHeight + offset, new int[]{0xFF6E707D, 0xFF767884}, null, Shader.TileMode.REPEAT);
        mGradientPaint.setShader(gradient);

        RectF rect = new RectF();
        rect.set(mCenterX - mButtonHalfWidth, mCenterY - mButtonHalfHeight + offset, mCenterX + mButtonHalfWidth, mCenterY + mButtonHalfHeight + offset);
        mTrackPaint.setColor(levelColor(currentLevel));
        canvas.drawRoundRect(rect, mCornerRadius, mCornerRadius, mTrackPaint);
        RectF faceRect = new RectF();
        faceRect.set(mCenterX - mButtonHalfWidth + dpToPx(5),
                mCenterY - mButtonHalfHeight + offset + dpToPx(5),
                mCenterX + mButtonHalfWidth - dpToPx(5),
                mCenterY + mButtonHalfHeight + offset - dpToPx(5));
        canvas.drawRoundRect(faceRect, mCornerRadius, mCornerRadius, mGradientPaint);
        if (mIsThreeLevel) {
            // Dots light cumulatively: one at level 0, two at level 1, all three at level 2.
            canvas.drawCircle(mCenterX - mButtonHalfWidth / 4, mCenterY - mButtonHalfHeight / 3 + offset, 7.5f,
                    currentLevel >= 0 ? mOnDotPaint : mOffDotPaint);
            canvas.drawCircle(mCenterX, mCenterY - mButtonHalfHeight / 3 + offset, 7.5f,
                    currentLevel >= 1 ? mOnDotPaint : mOffDotPaint);
            canvas.drawCircle(mCenterX + mButtonHalfWidth / 4, mCenterY - mButtonHalfHeight / 3 + offset, 7.5f,
                    currentLevel == 2 ? mOnDotPaint : mOffDotPaint);
        } else {
            canvas.drawCircle(mCenterX, mCenterY - mButtonHalfHeight / 3 + offset, 7.5f,
                    currentLevel >= 0 ? mOnDotPaint : mOffDotPaint);
        }
        // Three grip lines at 10, 30 and 50 pixels below the center, moving with the offset.
        canvas.drawLine(mCenterX - mButtonHalfWidth / 4, mCenterY + 10 + offset, mCenterX + mButtonHalfWidth / 4, mCenterY + 10 + offset, mLinePaint);
        canvas.drawLine(mCenterX - mButtonHalfWidth / 4, mCenterY + 30 + offset, mCenterX + mButtonHalfWidth / 4, mCenterY + 30 + offset, mLinePaint);
        canvas.drawLine(mCenterX - mButtonHalfWidth / 4, mCenterY + 50 + offset, mCenterX + mButtonHalfWidth / 4, mCenterY + 50 + offset, mLinePaint);
    }

    /**
     * Uses the display density; field initialisers can call it because they run after the View
     * constructor has set up resources.
     */
    public float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Receives levels from -1 to 2.
     */
    public interface OnLevelChangeListener {
        void onLevelChanged(int level);
    }
}
