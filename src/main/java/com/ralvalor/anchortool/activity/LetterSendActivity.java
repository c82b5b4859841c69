/*
 * Composes a private letter in one of two modes chosen in onCreate: reply mode when the launching
 * intent carries all four letter extras, and write mode otherwise. On submit, write mode validates
 * the fields, resolves the typed recipient name to a uid with checkLetterUser, and then posts the
 * letter through sendNewLetter. Reply mode validates and posts straight to replyLetter, using the
 * touid and pid taken from the extras. Each request runs on the io scheduler, delivers its result
 * on the main thread and is bound to the activity lifecycle. A successful send shows a toast and
 * closes the screen.
 */
package com.ralvalor.anchortool.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.teltaria.framework.net.ApiSubscriber;
import com.ralvalor.anchortool.R;
import com.ralvalor.anchortool.service.LetterApi;
import com.ralvalor.anchortool.utils.EventTracker;
import com.ralvalor.basic.activity.BasicBusinessActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LetterSendActivity extends BasicBusinessActivity {

    /**
     * Both mode values are final bytes with constant initializers, which makes them compile-time
     * constants that the switch in onSubmit can use as case labels.
     */
    private final byte writeMode = 1;
    private final byte replyMode = 2;
    private LetterApi messageService = LetterApi.LetterApiFactory.create();

    /**
     * Set once in onCreate to writeMode or replyMode; onSubmit does nothing for any other value.
     */
    private byte mode;
    /**
     * In reply mode this comes from the extras; in write mode it stays unset until the
     * checkLetterUser response supplies it.
     */
    private String touid;
    /**
     * Only the reply extras set this, so it stays null in write mode.
     */
    private String pid;
    private EditText sendeeInput;
    private EditText themeInput;
    private EditText contentInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.letter_send_avtivity);
        getRightButton().setText(R.string.letter_send_submit);
        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit(v);
            }
        });
        sendeeInput = findViewById(R.id.letter_send_sendee);
        themeInput = findViewById(R.id.letter_send_theme);
        contentInput = findViewById(R.id.letter_send_content);
        Bundle bundle = getIntent().getExtras();
        // All four keys must be present for reply mode; if even one is missing, the screen falls
        // back to write mode with empty, editable fields.
        if (bundle != null && bundle.containsKey("letter_pid")
                && bundle.containsKey("letter_touid")
                && bundle.containsKey("letter_theme")
                && bundle.containsKey("letter_sendee")
                ) {
            pid = bundle.getString("letter_pid");
            touid = bundle.getString("letter_touid");
            String theme = bundle.getString("letter_theme");
            String sendee = bundle.getString("letter_sendee");
            themeInput.setText(theme);
            // Theme and recipient are locked in reply mode, so the user can edit only the content.
            themeInput.setEnabled(false);
            sendeeInput.setText(sendee);
            sendeeInput.setEnabled(false);
            setNavigationTitle(R.string.letter_send_title_reply);
            mode = replyMode;
        } else {
            mode = writeMode;
            setNavigationTitle(R.string.letter_send_title_write);
        }
    }

    public void onSubmit(View view) {
        switch (mode) {
            // The tracking call runs right after the request is subscribed, so the event is
            // recorded whether or not validation passed or the send succeeded.
            case writeMode:
                sendLetter();
                // 点击次数 私信收件箱回复-发送
                EventTracker.trackEvent(this, "app_livetool_click_count_my_message_inboxlist_reply_send");
                break;
            case replyMode:
                replyLetter();
                // 点击次数 私信收件箱回复
                EventTracker.trackEvent(this, "app_livetool_click_count_my_message_inboxlist_reply");
                break;
        }
    }

    private void sendLetter() {
        if (!validateInputs()) {
            logDebug("input error");
            return;
        }
        logDebug("send letter");
        // The lookup is keyed by the recipient's display name, and sending waits for its response.
        messageService.checkLetterUser(getSendee())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((JSONObject) o);
                    }

                    public void handleResponse(JSONObject data) {
                        // optString returns an empty string when "uid" is absent, and
                        // sendNewLetter still runs in that case.
                        touid = data.optString("uid");
                        sendNewLetter();
                    }
                });
    }

    /**
     * pid is only set from the reply extras, so a new letter sends it empty (Retrofit refuses a
     * null field).
     */
    public void sendNewLetter() {
        // This method does no validation of its own; in the code shown it is reached only from
        // sendLetter after validateInputs has passed.
        Map<String, Object> param = new HashMap();
        param.put("touid", this.touid);
        param.put("title", getThemeText());
        param.put("content", getContent());
        param.put("pid", pid == null ? "" : pid);
        messageService.writeLetter(param)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((JSONObject) o);
                    }

                    public void handleResponse(JSONObject data) {
                        LetterSendActivity.this.showToast("发送成功！");
                        LetterSendActivity.this.finish();
                    }
                });
    }

    private void replyLetter() {
        if (!validateInputs()) {
            logDebug("input error");
            return;
        }
        logDebug("reply letter");
        Map<String, Object> param = new HashMap();
        param.put("touid", this.touid);
        param.put("title", getThemeText());
        param.put("content", getContent());
        // Unlike sendNewLetter, this passes pid through unchanged, because reply mode always read
        // it from the extras.
        param.put("pid", pid);
        messageService.replyLetter(param)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((JSONObject) o);
                    }

                    public void handleResponse(JSONObject data) {
                        showToast("发送成功！");
                        finish();
                    }
                });
    }

    private void logDebug(String message) {
        // The log tag is the runtime class name, so a subclass would log under its own name.
        Log.d(this.getClass().getName(), message);
    }

    /**
     * The checks run in a fixed order (recipient, theme, content), and only the first empty field
     * gets a toast. In reply mode, recipient and theme can still fail here if the extras held
     * empty strings.
     */
    private boolean validateInputs() {
        if (TextUtils.isEmpty(getSendee())) {
            showToast(getResources().getString(R.string.letter_send_message_sendee_empty));
            return false;
        }
        if (TextUtils.isEmpty(getThemeText())) {
            showToast(getResources().getString(R.string.letter_send_message_theme_empty));
            return false;
        }
        if (TextUtils.isEmpty(getContent())) {
            showToast(getResources().getString(R.string.letter_send_message_content_empty));
            return false;
        }
        return true;
    }

    private String getSendee() {
        Editable editable = sendeeInput.getText();
        // An empty string replaces a null Editable, so TextUtils.isEmpty and the request maps
        // never receive null from these getters.
        return null == editable ? "" : editable.toString();
    }

    private String getThemeText() {
        Editable editable = themeInput.getText();
        return null == editable ? "" : editable.toString();
    }

    private String getContent() {
        Editable editable = contentInput.getText();
        return null == editable ? "" : editable.toString();
    }

}
