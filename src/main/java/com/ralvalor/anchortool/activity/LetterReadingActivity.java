/*
 * Shows one letter. The letter id and tab type come from the launching intent's extras. The views
 * are drawn at once from an empty JSONObject and drawn again when the detail request replies. The
 * tab type decides whether the reply button is shown and which label precedes the name. Reply
 * opens the send screen with the original letter's fields and closes this one.
 */
package com.ralvalor.anchortool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.teltaria.framework.net.ApiSubscriber;
import com.teltaria.framework.widgets.FrescoImage;
import com.ralvalor.anchortool.R;
import com.ralvalor.anchortool.service.LetterApi;
import com.ralvalor.anchortool.utils.LetterType;
import com.ralvalor.basic.activity.BasicBusinessActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 站内信阅读
 */
public class LetterReadingActivity  extends BasicBusinessActivity{

    /**
     * Stays 0 when the extras are missing, which onLetterReply treats as nothing to reply to.
     */
    private int letterId;
    private LetterType letterType;

    /**
     * Starts empty so update() can run before the reply; optString then returns empty strings for
     * every field.
     */
    private JSONObject letter;

    private View replyButton;
    private TextView senderView;
    private TextView dateView;
    private FrescoImage avatarImage;
    private TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.letter_reading_activity);

        setNavigationTitle(R.string.letter_reading_title);
        avatarImage = findViewById(R.id.letter_reading_icon);
        senderView = findViewById(R.id.letter_reading_sender);
        dateView = findViewById(R.id.letter_reading_date);
        contentView = findViewById(R.id.letter_reading_content);
        replyButton = findViewById(R.id.letter_reading_reply);

        letter = new JSONObject();

        Bundle bundle = getIntent().getExtras();
        // Without both keys letterType stays null and neither loading nor update() runs.
        if(bundle != null && bundle.containsKey("letter_id") && bundle.containsKey("letter_type")) {
            // get Value
            letterId = bundle.getInt("letter_id");
            letterType = LetterType.getByType(bundle.getString("letter_type"));
            // load letter details
            loadContent();
            // set content
            update();
        }else{
            logMessage("none set value : 'letter_id','letter_type' ");
        }
    }

    // 回复站内信
    public void onLetterReply(View v){
        // Does nothing when no letter id was passed in.
        if(letterId <= 0){
            return ;
        }
        logMessage("letter reply: " + letterId);
        try {
            Intent intent = new Intent(this, LetterSendActivity.class);
            // The original id is sent as the parent id and the reply goes to its sender ("uid").
            // Finishing means back returns to the list, not to this letter.
            intent.putExtra("letter_pid", letter.getString("id"));
            intent.putExtra("letter_touid", letter.getString("uid"));
            // Until the detail has arrived, letter is empty and getString throws, so the catch
            // below leaves the user on this screen.
            intent.putExtra("letter_theme", "回复:" + letter.getString("title"));
            intent.putExtra("letter_sendee", letter.getString("nickname"));
            startActivity(intent);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadContent(){
        logMessage("get content data");
        // There is no error handling beyond ApiSubscriber here, so a failed request leaves the
        // first empty rendering in place.
        LetterApi.LetterApiFactory.create().getLetterDetail(letterId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber<JSONObject>(){
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        onSuccess(jsonObject);
                    }
                    public void onSuccess(JSONObject response) {
                        // 成功则刷新界面
                        letter = response;
                        // 更新界面显示
                        update();
                    }
                });
    }

    private void update() {
        final String sendee = letter.optString("nickname"); // NOT NULL
        final String date = letter.optString("dateline"); // NOT NULL
        final String content = letter.optString("content"); // NOT NULL
        // "-big" is appended to the avatar value as is.
        final String url = letter.optString("avatar")+"-big";

        // update() is called only after letterType has been set in onCreate; a switch on null
        // would throw.
        switch (letterType){
            case INBOX:
                replyButton.setVisibility(View.VISIBLE);
                break;
            case OUTBOX:
                replyButton.setVisibility(View.GONE);
                break;
        }
        avatarImage.setImageURI(url);
        senderView.setText(buildSenderLabel(sendee));
        dateView.setText(date);
        contentView.setText(content);
    }

    /**
     * The outbox shows the recipient's label and the inbox the sender's, both followed by the
     * nickname.
     */
    private String buildSenderLabel(String sendee) {
        if(letterType == LetterType.OUTBOX){
            return getString(R.string.letter_reading_sendee) + sendee;
        }else{
            return getString(R.string.letter_reading_sender) + sendee;
        }
    }

    /**
     * Logs under the runtime class name as the tag.
     */
    private void logMessage(String message){
        Log.d(getClass().getName(), message);
    }
}
