/*
 * Implements a floating overlay placed through WindowManager: a ball that, when tapped, expands
 * into a panel with a chat barrage and live controls, and that can be dragged around the screen.
 * Every touch handler funnels into handleTouch, which moves the window with each drag and, on
 * release, treats a movement within touch slop as a click. Only the ball snaps to the nearer side
 * edge after a drag, through WindowMoveAnimator. Control clicks post RequestCode events on
 * EventBus, and setAdapter subscribes to a Subject for viewer counts and chat messages. setParams
 * must supply the window's LayoutParams before any drag, and dispose ends the subscription.
 */
package com.ralvalor.live.floatingball;

import android.content.Context;
import android.graphics.Point;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import com.facebook.drawee.span.DraweeSpanStringBuilder;
import com.facebook.drawee.span.SimpleDraweeSpanTextView;
import com.teltaria.framework.common.DisplayUtil;
import com.teltaria.framework.common.NumberUtil;
import com.ralvalor.basic.adapter.LinearSpacingDecoration;
import com.ralvalor.basic.util.AnalyticsUtil;
import com.ralvalor.live.R;
import com.ralvalor.live.adapter.ChatBarrageAdapter;
import com.ralvalor.live.bean.ChatInfo;
import com.ralvalor.live.params.RequestCode;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.Subject;

import org.greenrobot.eventbus.EventBus;

public class FloatingMenuView extends FrameLayout {

    @BindView(R.id.iv_barrage_toggle)
    ImageView ivBarrageToggle;

    @BindView(R.id.tv_barrage)
    SimpleDraweeSpanTextView tvBarrage;

    @BindView(R.id.divider_line)
    View dividerLine;

    @BindView(R.id.func_container)
    LinearLayout funcContainer;

    @BindView(R.id.rcv_barrage)
    RecyclerView mChatListView;

    @BindView(R.id.func_window)
    ConstraintLayout funcWindow;

    @BindView(R.id.tv_mic)
    TextView tvMic;

    @BindView(R.id.tv_pause_live)
    TextView tvPauseLive;

    @BindView(R.id.tv_viewer_count)
    TextView tvViewerCount;

    @BindView(R.id.iv_floating_ball)
    ImageView ivFloatingBall;

    @BindView(R.id.iv_icon)
    FrameLayout ivIcon;

    /**
     * Raw displacement already applied to the window in the current drag, so moveWindow adds only
     * the part not yet applied; reset to 0 on each ACTION_DOWN.
     */
    private int touchOffsetX;
    private int touchOffsetY;
    /**
     * True while WindowMoveAnimator runs; handleTouch then consumes and ignores every event.
     */
    private boolean isAnimating = false;
    /**
     * Screen coordinates of the ACTION_DOWN; currentRawX and currentRawY hold the latest
     * ACTION_MOVE position and are compared with these on ACTION_UP.
     */
    private float downRawX;
    private float downRawY;
    private float currentRawX;
    private float currentRawY;
    /**
     * Set by the owner; WindowMoveAnimator stops moving the window once this is false.
     */
    private boolean isShowing = false;
    private WindowManager windowManager = null;
    /**
     * Null until setParams; moveWindow and the animator change its x and y in place and push them
     * with updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams = null;

    Disposable subscription;
    /**
     * Read only by toggleFuncWindow, which folds the panel back into the ball when this is 2.
     */
    private int chatMode = 1;

    public FloatingMenuView(Context context) {
        super(context);
        initView();
    }


    /**
     * Inflates into this view and binds the fields before any of them is read. When this runs from
     * the constructor, paused and muted still hold their initial false, so both top icons start at
     * level 1 until setDefaultState applies the real state.
     */
    private void initView() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(getContext()).inflate(R.layout.float_window_layout, this);
        ButterKnife.bind(this);

        if (paused) {
            tvPauseLive.getCompoundDrawables()[1].setLevel(2);
        } else {
            tvPauseLive.getCompoundDrawables()[1].setLevel(1);
        }

        if (muted) {
            tvMic.getCompoundDrawables()[1].setLevel(2);
        } else {
            tvMic.getCompoundDrawables()[1].setLevel(1);
        }


        // Vertical list for the expanded chat; setAdapter supplies its adapter.
        mChatListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mChatListView.addItemDecoration(new LinearSpacingDecoration(getContext(), 1));
    }

    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

    public void setIsShowing(boolean isShowing) {
        this.isShowing = isShowing;
    }

    /**
     * Does nothing for a null adapter. Values are observed on the main thread because each one
     * updates views: an Integer becomes the viewer count text, and a ChatInfo becomes the latest
     * line in tvBarrage and may scroll the list.
     */
    public void setAdapter(Subject<Object> source, final ChatBarrageAdapter adapter) {

        if (adapter == null) {
            return;
        }
        mChatListView.setAdapter(adapter);

        subscription = source
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (o instanceof Integer) {
                            int visibleCount = (int) o;
                            tvViewerCount.setText(NumberUtil.formatCount(visibleCount) + "人");
                        } else if (o instanceof ChatInfo) {
                            DraweeSpanStringBuilder ssb = adapter.getSpanFactory().format((ChatInfo) o);
                            // Images inside the spans finish loading later; the listener puts the
                            // updated builder back into tvBarrage so they show up once loaded.
                            ssb.setDraweeSpanChangedListener(new DraweeSpanStringBuilder.DraweeSpanChangedListener() {
                                @Override
                                public void onDraweeSpanChanged(DraweeSpanStringBuilder dssb) {
                                    tvBarrage.setDraweeSpanStringBuilder(dssb);
                                }
                            });
                            tvBarrage.setDraweeSpanStringBuilder(ssb);
                            // Scrolls only when the list is open and the reader is already at or
                            // near the bottom, within the last three positions, so reading older
                            // messages is not interrupted.
                            if (mChatListView.getVisibility() == View.VISIBLE) {
                                LinearLayoutManager layoutManager = (LinearLayoutManager) mChatListView.getLayoutManager();
                                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                                // With getItemCount() = 10, the list is moved when the last visible
                                // position is -1 or any value from 7 up; otherwise it is left where it is.
                                if (lastVisibleItemPosition == -1 || lastVisibleItemPosition >= adapter.getItemCount() - 1 - 2) {
                                    mChatListView.smoothScrollToPosition(adapter.getItemCount() - 1);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Touches on the panel background have no click action, so dragging there moves the window
     * without snapping. ACTION_OUTSIDE events also arrive here when the window asks for outside
     * touches.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return dispatchTouch(event, null);
    }

    /**
     * Handlers going through dispatchTouch can drag the window but never snap it to an edge; the
     * click action runs only for a touch that stays within slop.
     */
    @OnTouch(R.id.tv_share)
    public boolean onShareClick(View v, MotionEvent event) {
        return dispatchTouch(event, new ClickCallback() {
            @Override
            public void onClick() {
                AnalyticsUtil.trackEvent("app_livetool_click_count_gamelive_phone_share", null);
                EventBus.getDefault().post(new RequestCode(1006));
            }
        });
    }

    @OnTouch(R.id.tv_back_app)
    public boolean onBackAppClick(View v, MotionEvent event) {
        return dispatchTouch(event, new ClickCallback() {
            @Override
            public void onClick() {
                EventBus.getDefault().post(new RequestCode(1001));
            }
        });
    }

    @OnTouch(R.id.tv_barrage_switch)
    public boolean onChatSwitchClick(final TextView chatSwitch, MotionEvent event) {
        return dispatchTouch(event, new ClickCallback() {
            @Override
            public void onClick() {
                AnalyticsUtil.trackEvent("app_livetool_click_count_gamelive_phone_bulletscreen", null);
                // The switch drawable's level holds the state; chatMode mirrors it for
                // toggleFuncWindow (1 = tvBarrage and toggle visible, 2 = both gone). The
                // initial level 0 counts as 1.
                if (chatSwitch.getCompoundDrawables()[1].getLevel() != 2) {
                    chatSwitch.getCompoundDrawables()[1].setLevel(2);
                    ivBarrageToggle.setImageLevel(2);
                    ivBarrageToggle.setVisibility(GONE);
                    tvBarrage.setVisibility(GONE);
                    chatMode = 2;
                } else {
                    chatSwitch.getCompoundDrawables()[1].setLevel(1);
                    ivBarrageToggle.setImageLevel(1);
                    ivBarrageToggle.setVisibility(VISIBLE);
                    tvBarrage.setVisibility(VISIBLE);
                    chatMode = 1;
                }
            }
        });
    }

    @OnTouch(R.id.iv_barrage_toggle)
    public boolean onBarrageToggleClick(final ImageView toggle, MotionEvent event) {

        return dispatchTouch(event, new ClickCallback() {
            @Override
            public void onClick() {
                toggleBarrage(toggle);
            }
        });
    }

    private void toggleBarrage(ImageView toggle) {
        // Level 1 on the toggle (or the initial 0) means the chat list is hidden. Opening the
        // list closes funcContainer, so from here the two are never shown together.
        if (toggle.getDrawable().getLevel() != 2) { // 聊天模式
            mChatListView.setVisibility(VISIBLE);
            dividerLine.setVisibility(VISIBLE);
            // Jumps to the last item so opening the list shows the newest message; the adapter
            // must already be set, or getAdapter() is null here.
            mChatListView.scrollToPosition(mChatListView.getAdapter().getItemCount() - 1);
            toggle.getDrawable().setLevel(2);
            // INVISIBLE keeps tvBarrage's space in the layout while the list is open, unlike GONE.
            tvBarrage.setVisibility(INVISIBLE);
            if (funcContainer.isShown()) {
                funcContainer.setVisibility(GONE);
            }
        } else { // 功能模式
            tvBarrage.setVisibility(VISIBLE);
            mChatListView.setVisibility(GONE);
            toggle.getDrawable().setLevel(1);
            dividerLine.setVisibility(GONE);
        }
    }

    /**
     * Level 1 on the top drawable flips to 2 and posts 1005; any other level, 2 or an untouched 0,
     * flips to 1 and posts 1004. setDefaultState sets the starting level from isPaused.
     */
    @OnTouch(R.id.tv_pause_live)
    public boolean onSecretClick(final TextView secretView, MotionEvent event) {
        return dispatchTouch(event, new ClickCallback() {
            @Override
            public void onClick() {
                AnalyticsUtil.trackEvent("app_livetool_click_count_gamelive_phone_privacy", null);
                int code;
                if (secretView.getCompoundDrawables()[1].getLevel() == 1) {
                    secretView.getCompoundDrawables()[1].setLevel(2);
                    code = 1005;

                } else {
                    secretView.getCompoundDrawables()[1].setLevel(1);
                    code = 1004;
                }
                EventBus.getDefault().post(new RequestCode(code));
            }
        });
    }

    /**
     * Same pattern as the pause button: level 1 goes to 2 with code 1002, and any other level goes
     * to 1 with code 1003.
     */
    @OnTouch(R.id.tv_mic)
    public boolean onMuteClick(final TextView muteView, MotionEvent event) {
        return dispatchTouch(event, new ClickCallback() {
            @Override
            public void onClick() {

                AnalyticsUtil.trackEvent("app_livetool_click_count_gamelive_phone_closemic", null);
                int code;
                if (muteView.getCompoundDrawables()[1].getLevel() == 1) {
                    muteView.getCompoundDrawables()[1].setLevel(2);
                    code = 1002;
                } else {
                    muteView.getCompoundDrawables()[1].setLevel(1);
                    code = 1003;
                }
                EventBus.getDefault().post(new RequestCode(code));
            }
        });
    }

    /**
     * The only handler that passes needMove = true, so a drag of the ball ends in snapToEdge; a
     * tap hides the ball and shows the icon and the panel in its place.
     */
    @OnTouch(R.id.iv_floating_ball)
    public boolean onFloatingBallClick(final View ballView, MotionEvent event) {
        return handleTouch(event, new ClickCallback() {
            @Override
            public void onClick() {
                AnalyticsUtil.trackEvent("app_livetool_click_count_gamelive_phone_floatingball", null);

                ballView.setVisibility(GONE);
                ivIcon.setVisibility(VISIBLE);
                funcWindow.setVisibility(VISIBLE);

            }
        }, true);
    }

    @OnTouch(R.id.iv_icon)
    public boolean onIconClick(View v, MotionEvent event) {

        return dispatchTouch(event, new ClickCallback() {
            @Override
            public void onClick() {
                toggleFuncWindow();
            }
        });
    }

    /**
     * In chatMode 1 each call moves one step: an open chat list is closed and the function row
     * opened, an open function row is closed, and if neither is showing the function row opens. In
     * chatMode 2 the panel folds back into the ball. isShown also requires every ancestor to be
     * visible.
     */
    private void toggleFuncWindow() {
        if (chatMode == 1) {
            if (mChatListView.isShown()) {
                toggleBarrage(ivBarrageToggle);
                funcContainer.setVisibility(VISIBLE);
                // toggleBarrage has just hidden the divider, so it is shown again here along with
                // funcContainer.
                dividerLine.setVisibility(VISIBLE);
            } else if (funcContainer.isShown()) {
                funcContainer.setVisibility(GONE);
                dividerLine.setVisibility(GONE);
            } else {
                funcContainer.setVisibility(VISIBLE);
                dividerLine.setVisibility(VISIBLE);
            }
        } else {
            funcWindow.setVisibility(GONE);
            ivIcon.setVisibility(GONE);
            ivFloatingBall.setVisibility(VISIBLE);
        }
    }


    /**
     * Invoked by handleTouch on ACTION_UP, and only for a touch that stayed within slop.
     */
    public interface ClickCallback {
        void onClick();
    }


    /**
     * Picks a target inside a margin from one side edge and, only when the window sits too close
     * to the top or bottom, a target inside that vertical margin, then animates the move. Requires
     * setParams, since layoutParams is read here and by the animator.
     */
    private void snapToEdge() {
        isAnimating = true;
        Point displaySize = new Point();
        windowManager.getDefaultDisplay().getSize(displaySize);

        int screenWidth = displaySize.x;
        int screenHeight = displaySize.y;

        int viewCenterX = layoutParams.x + getWidth() / 2;
        int edgeMargin = DisplayUtil.dpToPx(15.0F);

        int distanceX = 0;
        // The first two branches give the same left target x = edgeMargin, and the last two the
        // same right target x = screenWidth - width - edgeMargin, so the window goes left whenever
        // its center is at most half the screen width. E.g. screenWidth 1080, width 200, margin 45
        // and x 700: center 800 goes right, and distanceX = 1080 - 700 - 200 - 45 = 135.
        if (viewCenterX <= getWidth() / 2 + edgeMargin) {
            distanceX = edgeMargin - layoutParams.x;
        } else if (viewCenterX <= screenWidth / 2) {
            distanceX = edgeMargin - layoutParams.x;
        } else if (viewCenterX >= screenWidth - getWidth() / 2 - dpToPx(25)) {
            distanceX = screenWidth - layoutParams.x - getWidth() - edgeMargin ;
        } else {
            distanceX = screenWidth - layoutParams.x - getWidth() - edgeMargin;
        }

        int distanceY = 0;
        // Vertical movement happens only to pull the window back inside the top or bottom margin;
        // otherwise distanceY stays 0 and only x changes.
        if (layoutParams.y < edgeMargin) {
            distanceY = edgeMargin - layoutParams.y;
        } else if (layoutParams.y + getHeight() + edgeMargin >= screenHeight) {
            distanceY = screenHeight - edgeMargin - layoutParams.y - getHeight();
        }

        int duration;
        // The longer axis sets the time: a full screen width takes 600 ms and a full height 900
        // ms, so the example's 135 px of 1080 gives 75 ms. Math.abs drops the sign when posting,
        // and a zero move gives 0 ms, so the animator ends on its first run.
        if (Math.abs(distanceX) > Math.abs(distanceY)) {
            duration = (int) (((float) distanceX / screenWidth) * 600);
        } else {
            duration = (int) (((float) distanceY / screenHeight) * 900);
        }

        post(new WindowMoveAnimator(Math.abs(duration), distanceX, distanceY, System.currentTimeMillis()));
    }

    /**
     * Rounds to the nearest pixel: 25 dp at density 3.0 gives (int) 75.5 = 75.
     */
    public int dpToPx(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Applies only the new part of the drag. E.g. down at rawX 100, a move to 110 adds 10 and sets
     * the offset to 10, and a move to 115 then adds 115 - 100 - 10 = 5; the y axis works the same
     * way.
     */
    private void moveWindow() {
        layoutParams.x = (int) (layoutParams.x + currentRawX - downRawX - touchOffsetX);
        touchOffsetX = (int) (currentRawX - downRawX);
        layoutParams.y = (int) (layoutParams.y + currentRawY - downRawY - touchOffsetY);
        touchOffsetY = (int) (currentRawY - downRawY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * Runs on the view's message queue, moving the window every 16 ms along an
     * accelerate-decelerate curve by deltaX and deltaY from the position captured at construction.
     */
    private class WindowMoveAnimator implements Runnable {
        private int deltaX;
        private int deltaY;
        private int durationMs;
        private long startTimeMs;
        private int startX;
        private int startY;
        private Interpolator interpolator;

        public WindowMoveAnimator(int durationMs, int deltaX, int deltaY, long startTimeMs) {
            this.durationMs = durationMs;
            this.startTimeMs = startTimeMs;
            interpolator = new AccelerateDecelerateInterpolator();
            this.deltaX = deltaX;
            this.deltaY = deltaY;
            // The start is read when snapToEdge posts the animator, so the deltas computed there
            // are relative to this same position.
            startX = layoutParams.x;
            startY = layoutParams.y;
        }

        @Override
        public void run() {

            // Once the duration has elapsed the animator stops and touches are accepted again; no
            // further position is written.
            if (System.currentTimeMillis() >= startTimeMs + durationMs) {
                isAnimating = false;
                return;

            } else {
                // Fraction of elapsed time, from 0 up to just below 1 here, reshaped so the motion
                // starts and ends slowly.
                float timeProgress = interpolator.getInterpolation((float) (System.currentTimeMillis() - startTimeMs) / durationMs);
                int gapX = (int) (deltaX * timeProgress);
                int gapY = (int) (deltaY * timeProgress);

                layoutParams.x = startX + gapX;
                layoutParams.y = startY + gapY;
                // updateViewLayout throws if the view is not attached to the window manager, so
                // the animation stops once isShowing is false, and touches are taken again.
                if (!isShowing) {
                    isAnimating = false;
                    return;
                }
                windowManager.updateViewLayout(FloatingMenuView.this, layoutParams);
                postDelayed(this, 16);
            }
        }
    }

    /**
     * Always returns true so the touched view keeps receiving the rest of the gesture. Every
     * ACTION_MOVE drags the window whatever needMove says; on ACTION_UP a total movement beyond
     * touch slop on either axis counts as a drag, and anything less counts as a click. The up
     * position itself is not read, only the last move.
     */
    private boolean handleTouch(MotionEvent event, ClickCallback clickCallback, boolean needMove) {
        if (isAnimating) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                currentRawX = event.getRawX();
                currentRawY = event.getRawY();
                touchOffsetX = 0;
                touchOffsetY = 0;

                break;

            case MotionEvent.ACTION_MOVE:
                currentRawX = event.getRawX();
                currentRawY = event.getRawY();
                moveWindow();
                break;

            case MotionEvent.ACTION_UP:

                // E.g. with a slop of 24 px, a finger that moved 10 px right and 5 px down counts
                // as a click.
                if (Math.abs(downRawX - currentRawX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        || Math.abs(downRawY - currentRawY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {

                    if (needMove) {
                        snapToEdge();
                    }

                } else if (clickCallback != null) {
                    clickCallback.onClick();
                }


                break;
            // A touch outside the window closes the function row first, or else the open chat
            // list; in chatMode 2, toggleFuncWindow folds the panel into the ball instead.
            case MotionEvent.ACTION_OUTSIDE:

                if (funcContainer.isShown()) {
                    toggleFuncWindow();
                } else if (mChatListView.isShown()) {
                    toggleBarrage(ivBarrageToggle);
                }

                break;
            default:
                break;
        }

        return true;
    }


    /**
     * Click-only variant: drags move the window but never trigger a snap.
     */
    private boolean dispatchTouch(MotionEvent event, final ClickCallback clickCallback) {
        return handleTouch(event, clickCallback, false);
    }

    /**
     * Does nothing when setAdapter never subscribed or the subscription is already disposed.
     */
    public void dispose() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    /**
     * Last state passed to setDefaultState; initView reads these for the starting icon levels.
     */
    boolean paused = false;
    boolean muted = false;

    /**
     * Stores the state and sets the pause and mic icons to level 2 for true and 1 for false, the
     * same levels their click handlers toggle between. When the bound views are null, as after
     * unbind, only the flags change.
     */
    public void setDefaultState(boolean isPaused, boolean isVoiceMuted) {
        this.paused = isPaused;
        this.muted = isVoiceMuted;

        if (tvPauseLive != null && tvMic != null) {
            if (paused) {
                tvPauseLive.getCompoundDrawables()[1].setLevel(2);
            } else {
                tvPauseLive.getCompoundDrawables()[1].setLevel(1);
            }

            if (muted) {
                tvMic.getCompoundDrawables()[1].setLevel(2);
            } else {
                tvMic.getCompoundDrawables()[1].setLevel(1);
            }
        }

    }
}
