/*
 * Base activity that pushes each lifecycle callback into a BehaviorSubject, so Rx streams can be
 * bound to the activity through lifecycle(). It also reports resume and pause to Umeng analytics.
 * It adds helpers for hiding the keyboard, full screen, typed view lookup, toasts and a one-button
 * dialog. Subclasses that override lifecycle methods must call super, or the subject stops
 * receiving those events.
 */
package com.teltaria.framework.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.teltaria.framework.R;
import com.teltaria.framework.dialog.CommonDialog;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseRalvalorActivity extends AppCompatActivity {
    /**
     * Shared marker pushed into finishSubject; only its arrival matters, not its value.
     */
    private static final Object finishSignal = new Object();
    /**
     * A BehaviorSubject replays the latest event to new subscribers, so bindActivity can tell
     * which lifecycle stage the activity is in when a stream is bound.
     */
    private final io.reactivex.subjects.BehaviorSubject<ActivityEvent> lifecycleSubject = io.reactivex.subjects.BehaviorSubject.create();
    private final io.reactivex.subjects.BehaviorSubject<Object> finishSubject = io.reactivex.subjects.BehaviorSubject.create();
    /**
     * Each share callback is a no-op, so results, errors and cancels from sharing are ignored.
     */
    public UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };


    /**
     * The transformer ends the upstream at the event that pairs with the current stage. For
     * example, a stream bound after RESUME completes at PAUSE, and one bound after CREATE
     * completes at DESTROY.
     */
    public final <T> com.trello.rxlifecycle2.LifecycleTransformer<T> lifecycle() {
        return com.trello.rxlifecycle2.android.RxLifecycleAndroid.bindActivity(lifecycleSubject);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start-side events are emitted after super, so the stage is already entered when bound
        // streams see it.
        lifecycleSubject.onNext(ActivityEvent.CREATE);

        Window window = getWindow();
        window.setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // Stop-side events (PAUSE, STOP, DESTROY) are emitted before super, so bound streams end
        // before the activity actually pauses, stops or is destroyed.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        // Emitted after super.finish(), so a listener sees the signal only once finishing has been
        // requested.
        finishSubject.onNext(finishSignal);

    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when an input method is active and a focused view has a window
        // token; otherwise nothing happens.
        if (inputMethodManager.isActive()) {
            View focusedView = this.getCurrentFocus();
            if (focusedView != null) {
                IBinder windowToken = focusedView.getWindowToken();
                if (windowToken != null) {
                    inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
                }
            }
        }
    }


    public void setFullScreen() {
        // On API 21 and above, immersive sticky flags hide the navigation bar and lay content
        // under the system bars. Older versions fall back to window flags, where FLAG_FULLSCREEN
        // hides only the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 调用AppCompatActivity的findViewById不需要强制转换
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // Unchecked cast: a wrong T fails with ClassCastException at the caller's assignment, not
        // inside this method.
        return (T) this.findViewById(id);
    }


    @SuppressWarnings("unchecked")
    public <T extends View> T findViewIn(View view, int id) {
        return (T) (view.findViewById(id));
    }

    @SuppressWarnings("unused")
    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * 确定对话框
     */
    protected void showConfirmDialog(String content) {
        // The single button is labelled with the base_sure string resource.
        showDialog(content, getString(R.string.base_sure));
    }


    /**
     * 自定义对话框
     */
    protected void showDialog(String content, String OKText) {
        CommonDialog.Builder aDialogBuilder = new CommonDialog.Builder(this);
        // Not cancelable, so back and outside taps do nothing; only the positive button, which
        // just dismisses, closes it.
        CommonDialog dialog = aDialogBuilder
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton(OKText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int i) {
                                di.dismiss();
                            }
                        }
                ).create();
        dialog.show();
    }

}
