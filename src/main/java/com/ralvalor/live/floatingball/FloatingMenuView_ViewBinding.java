/*
 * Connects FloatingMenuView to its inflated layout. Each field is set to the view with the
 * matching id and checked for type, and each interactive view gets an OnTouchListener that
 * forwards to the matching handler. ButterKnife.bind, called in initView, creates this class by
 * its name, and unbind undoes the work by nulling the fields and removing the listeners.
 */
package com.ralvalor.live.floatingball;

import android.annotation.SuppressLint;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.span.SimpleDraweeSpanTextView;
import com.ralvalor.live.R;

public class FloatingMenuView_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, which uses null to detect a second call.
     */
    private FloatingMenuView target;

    /**
     * Views that carry a listener, kept so unbind can detach them; shareView, backAppView and
     * barrageSwitchView have no field on the target and exist only here.
     */
    private View floatingBallView;
    private View iconView;
    private View barrageToggleView;
    private View micView;
    private View pauseLiveView;
    private View shareView;
    private View backAppView;
    private View barrageSwitchView;

    /**
     * Lint warns about touch listeners on views that never call performClick; the handlers here
     * take raw MotionEvents, so the warning is suppressed.
     */
    @SuppressLint("ClickableViewAccessibility")
    public FloatingMenuView_ViewBinding(final FloatingMenuView target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is missing from the layout, using the description
        // string in the error, and castView throws if the view is not an ImageView.
        view = Utils.findRequiredView(source, R.id.iv_floating_ball, "field 'ivFloatingBall' and method 'onFloatingBallClick'");
        target.ivFloatingBall = Utils.castView(view, R.id.iv_floating_ball, "field 'ivFloatingBall'", ImageView.class);
        floatingBallView = view;
        // The listener returns the handler's result, and every handler ends in handleTouch, which
        // returns true, so each touch stream is consumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                return target.onFloatingBallClick(p0, p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_icon, "field 'ivIcon' and method 'onIconClick'");
        target.ivIcon = Utils.castView(view, R.id.iv_icon, "field 'ivIcon'", FrameLayout.class);
        iconView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                return target.onIconClick(p0, p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_barrage_toggle, "field 'ivBarrageToggle' and method 'onBarrageToggleClick'");
        target.ivBarrageToggle = Utils.castView(view, R.id.iv_barrage_toggle, "field 'ivBarrageToggle'", ImageView.class);
        barrageToggleView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                // castParam casts the touched view to the handler's parameter type, ImageView
                // here, before the call.
                return target.onBarrageToggleClick(Utils.castParam(p0, "onTouch", 0, "onBarrageToggleClick", 0, ImageView.class), p1);
            }
        });
        // Views without a handler are looked up and cast in one step.
        target.tvBarrage = Utils.findRequiredViewAsType(source, R.id.tv_barrage, "field 'tvBarrage'", SimpleDraweeSpanTextView.class);
        target.dividerLine = Utils.findRequiredView(source, R.id.divider_line, "field 'dividerLine'");
        target.funcContainer = Utils.findRequiredViewAsType(source, R.id.func_container, "field 'funcContainer'", LinearLayout.class);
        target.mChatListView = Utils.findRequiredViewAsType(source, R.id.rcv_barrage, "field 'mChatListView'", RecyclerView.class);
        target.funcWindow = Utils.findRequiredViewAsType(source, R.id.func_window, "field 'funcWindow'", ConstraintLayout.class);
        view = Utils.findRequiredView(source, R.id.tv_mic, "field 'tvMic' and method 'onMuteClick'");
        target.tvMic = Utils.castView(view, R.id.tv_mic, "field 'tvMic'", TextView.class);
        micView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                return target.onMuteClick(Utils.castParam(p0, "onTouch", 0, "onMuteClick", 0, TextView.class), p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_pause_live, "field 'tvPauseLive' and method 'onSecretClick'");
        target.tvPauseLive = Utils.castView(view, R.id.tv_pause_live, "field 'tvPauseLive'", TextView.class);
        pauseLiveView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                return target.onSecretClick(Utils.castParam(p0, "onTouch", 0, "onSecretClick", 0, TextView.class), p1);
            }
        });
        target.tvViewerCount = Utils.findRequiredViewAsType(source, R.id.tv_viewer_count, "field 'tvViewerCount'", TextView.class);
        // These three views only forward touches; FloatingMenuView has no field for them.
        view = Utils.findRequiredView(source, R.id.tv_share, "method 'onShareClick'");
        shareView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                return target.onShareClick(p0, p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_back_app, "method 'onBackAppClick'");
        backAppView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                return target.onBackAppClick(p0, p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_barrage_switch, "method 'onChatSwitchClick'");
        barrageSwitchView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                return target.onChatSwitchClick(Utils.castParam(p0, "onTouch", 0, "onChatSwitchClick", 0, TextView.class), p1);
            }
        });
    }

    @Override
    public void unbind() {
        FloatingMenuView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.ivFloatingBall = null;
        target.ivIcon = null;
        target.ivBarrageToggle = null;
        target.tvBarrage = null;
        target.dividerLine = null;
        target.funcContainer = null;
        target.mChatListView = null;
        target.funcWindow = null;
        target.tvMic = null;
        target.tvPauseLive = null;
        target.tvViewerCount = null;

        floatingBallView.setOnTouchListener(null);
        floatingBallView = null;
        iconView.setOnTouchListener(null);
        iconView = null;
        barrageToggleView.setOnTouchListener(null);
        barrageToggleView = null;
        micView.setOnTouchListener(null);
        micView = null;
        pauseLiveView.setOnTouchListener(null);
        pauseLiveView = null;
        shareView.setOnTouchListener(null);
        shareView = null;
        backAppView.setOnTouchListener(null);
        backAppView = null;
        barrageSwitchView.setOnTouchListener(null);
        barrageSwitchView = null;
    }
}
