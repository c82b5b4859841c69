/*
 * Builds its children from code_edit_layout and configures them once in the constructor from the
 * cel_label, cel_hint and cel_type attributes. The send button runs a countdown with the tick
 * Runnable, which is reposted on the view every second. secondsLeft above 0 means counting, and 0
 * means idle. Enabling the button depends on two inputs, the caller's sendEnabled and the
 * countdown, and it is enabled only when both allow it. The chosen Area starts at the first entry
 * of AppConfig.areas and changes only through setAreaCode.
 */
package com.ralvalor.basic.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvalor.basic.R;
import com.ralvalor.basic.activity.register.SelectCountryCodeActivity;
import com.ralvalor.basic.bean.Area;
import com.ralvalor.basic.util.AppConfig;

/**
 * A labelled input row. Its type (attribute cel_type) is plain text, password, mobile (with the
 * area code before it; tapping the code opens SelectCountryCodeActivity, whose "selectArea" result
 * the screen hands back through setAreaCode) or code (with a send button that counts down once
 * tapped; resetSendButton ends the count early, e.g. when sending failed).
 */
public class CodeEditLayout extends LinearLayout {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_PASSWORD = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_CODE = 3;
    /** Request code of the area pick; the screens read the result whatever the code. */
    public static final int REQUEST_SELECT_AREA = 1005;
    /**
     * Each countdown lasts this many seconds, one tick per second.
     */
    private static final int COUNTDOWN_SECONDS = 60;

    private final TextView areaCodeView;
    private final EditText editText;
    private final Button sendCodeButton;
    /**
     * Requires AppConfig.areas to have at least one entry when the view is built.
     */
    private Area area = AppConfig.areas[0];
    private OnSendCodeClickListener sendCodeClickListener;
    /**
     * Remembers the caller's wish separately from the countdown, so resetSendButton can restore
     * it.
     */
    private boolean sendEnabled = true;
    private int secondsLeft;

    /**
     * Worked steps: startCountdown shows 60, and each tick shows one less. The tick that reaches 0
     * calls resetSendButton instead of showing 0, so the button is locked for 60 seconds.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft <= 0) {
                resetSendButton();
            } else {
                sendCodeButton.setText(getContext().getString(R.string.code_edit_countdown, secondsLeft));
                // The next tick is queued on this view's handler, and removeCallbacks(tick) stops
                // the chain.
                postDelayed(this, 1000);
            }
        }
    };

    public CodeEditLayout(Context context) {
        this(context, null);
    }

    public CodeEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Attached to this layout, so the inflated children become its direct content and
        // findViewById below finds them.
        LayoutInflater.from(context).inflate(R.layout.code_edit_layout, this, true);
        TextView labelView = (TextView) findViewById(R.id.cel_label);
        areaCodeView = (TextView) findViewById(R.id.cel_area_code);
        editText = (EditText) findViewById(R.id.cel_edit);
        sendCodeButton = (Button) findViewById(R.id.cel_send_code);

        // With null attrs from the one-argument constructor every value falls back: no label, no
        // hint and TYPE_TEXT.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CodeEditLayout);
        CharSequence label = a.getText(R.styleable.CodeEditLayout_cel_label);
        CharSequence hint = a.getText(R.styleable.CodeEditLayout_cel_hint);
        int type = a.getInt(R.styleable.CodeEditLayout_cel_type, TYPE_TEXT);
        a.recycle();

        if (label != null) {
            labelView.setText(label);
        } else {
            labelView.setVisibility(GONE);
        }
        editText.setHint(hint);
        areaCodeView.setVisibility(type == TYPE_MOBILE ? VISIBLE : GONE);
        sendCodeButton.setVisibility(type == TYPE_CODE ? VISIBLE : GONE);
        switch (type) {
            case TYPE_PASSWORD:
                // The password variation hides the typed characters.
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case TYPE_MOBILE:
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case TYPE_CODE:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            default:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        areaCodeView.setText(area.getCode());
        areaCodeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A context that is not an Activity cannot start for a result, so the tap then
                // does nothing.
                if (getContext() instanceof Activity) {
                    Intent intent = new Intent(getContext(), SelectCountryCodeActivity.class);
                    // The current area is passed along so the picker can show the present choice.
                    intent.putExtra("area", area);
                    ((Activity) getContext()).startActivityForResult(intent, REQUEST_SELECT_AREA);
                }
            }
        });
        sendCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown starts before the listener runs, so a listener that fails at once
                // can call resetSendButton and its reset holds.
                startCountdown();
                if (sendCodeClickListener != null) {
                    sendCodeClickListener.onClickSendCodeBtn(v);
                }
            }
        });
    }

    public String getEditText() {
        // Returned as typed, without trimming, and callers trim.
        return editText.getText().toString();
    }

    public void setEditText(String text) {
        editText.setText(text);
    }

    public EditText getEditTextView() {
        return editText;
    }

    /** The dial code of the chosen area, e.g. "+86". */
    public String getAreaCode() {
        return area.getCode();
    }

    /** A null area (nothing picked) keeps the current one. */
    public void setAreaCode(Area area) {
        if (area == null) {
            return;
        }
        this.area = area;
        areaCodeView.setText(area.getCode());
    }

    public void setOnClickSendCodeBtnListener(OnSendCodeClickListener listener) {
        this.sendCodeClickListener = listener;
    }

    /** While a countdown runs the button stays disabled; this takes effect when it ends. */
    public void setSendCodeBtnEnabled(boolean enabled) {
        sendEnabled = enabled;
        // The button stays disabled while secondsLeft is above 0, whatever the caller asks.
        sendCodeButton.setEnabled(enabled && secondsLeft <= 0);
    }

    /** Disables the send button for 60 seconds (again from 60 if already counting). */
    public void startCountdown() {
        // Removes any pending tick first, so two chains never run and a restart counts from 60
        // again.
        removeCallbacks(tick);
        secondsLeft = COUNTDOWN_SECONDS;
        sendCodeButton.setEnabled(false);
        sendCodeButton.setText(getContext().getString(R.string.code_edit_countdown, secondsLeft));
        postDelayed(tick, 1000);
    }

    /** Ends any countdown: the button can send again. */
    public void resetSendButton() {
        removeCallbacks(tick);
        secondsLeft = 0;
        sendCodeButton.setText(R.string.code_edit_send_again);
        // After a reset the button follows the caller's last setSendCodeBtnEnabled value, which is
        // true by default.
        sendCodeButton.setEnabled(sendEnabled);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending ticks are dropped so nothing updates the button after the view leaves the
        // window.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    public interface OnSendCodeClickListener {
        void onClickSendCodeBtn(View view);
    }
}
