/*
 * Lets the streamer pick a live type while the screen runs full-screen. Picking a radio button
 * stores the choice as 1 (game) or 2 (outdoor) in three places: the "live_style_Integer"
 * preference, the static AnalyticsUtil.liveType and the liveTypeParams map. The same pick reveals
 * the confirm button and a colored prompt. Confirming sends the map as a tracking event, reads the
 * preference back to open the matching settings screen, and then finishes. onClick offers a direct
 * path for two other view ids that stores the same values and launches at once.
 */
package com.ralvalor.anchortool.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teltaria.framework.activity.BaseRalvalorActivity;
import com.teltaria.framework.prefs.Prefs;
import com.teltaria.framework.prefs.PrefsManager;
import com.ralvalor.anchortool.R;
import com.ralvalor.basic.util.AnalyticsUtil;
import com.ralvalor.live.activity.GameLiveSettingsActivity;
import com.ralvalor.live.activity.OutdoorLiveSettingsActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 这个类是选择直播界面风格
 */

public class SelectLiveStyleActivity extends BaseRalvalorActivity implements View.OnClickListener {

    /**
     * ButterKnife.bind fills these package-private fields through the generated binding class, so
     * they must not be private.
     */
    @BindView(R.id.rg_live_type)
    RadioGroup rgLiveType;
    @BindView(R.id.tv_rule_prompt)
    TextView tvRulePrompt;
    @BindView(R.id.bt_sure)
    Button btSure;

    /**
     * Assigned in onCreate before the radio listener is attached; both the listener and the
     * confirm handler depend on it.
     */
    Prefs preferences;
    /**
     * Holds only the "liveType" key, which each selection overwrites; it stays empty until the
     * first selection.
     */
    private Map<String, Integer> liveTypeParams = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_style_layout);
        ButterKnife.bind(this);
        setFullScreen();
        preferences = PrefsManager.getSettings();
        rgLiveType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                String livePrompt = getString(R.string.live_type_prompt);
                String prompt;

                // Any checked id other than rb_outdoor counts as the game type (1).
                if (id == R.id.rb_outdoor) {
                    preferences.setInt("live_style_Integer", 2);
                    liveTypeParams.put("liveType", 2);
                    AnalyticsUtil.liveType = 2;
                    // The label fills the format placeholder of live_type_prompt, using the
                    // device's default locale.
                    prompt = String.format(Locale.getDefault(), livePrompt, "娱乐直播");
                } else {
                    liveTypeParams.put("liveType", 1);
                    AnalyticsUtil.liveType = 1;
                    preferences.setInt("live_style_Integer", 1);
                    prompt = String.format(Locale.getDefault(), livePrompt, "游戏直播");
                }

                // This listener is the only place in the shown code that makes the confirm button
                // and the prompt visible.
                btSure.setVisibility(View.VISIBLE);
                tvRulePrompt.setVisibility(View.VISIBLE);
                SpannableStringBuilder sb = new SpannableStringBuilder(prompt);
                // Both spans use fixed offsets, end-exclusive: characters 10–14 and 30–32 of the
                // formatted text. If the resource text or labels change length, the colored ranges
                // shift, and a result shorter than 33 characters makes setSpan throw.
                sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.base_black)), 10, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.base_black)), 30, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvRulePrompt.setText(sb);

            }
        });
    }


    @OnClick(R.id.bt_sure)
    public void onSureClick() {
        // The event carries the map from the most recent selection.
        AnalyticsUtil.trackEvent("app_livetool_click_livetype", liveTypeParams);
        // Opens the settings screen of the type just stored.
        if (preferences.getInt("live_style_Integer", 1) == 1) {
            // The default of 1 means that a missing preference opens the game settings.
            GameLiveSettingsActivity.start(this);
        } else {
            OutdoorLiveSettingsActivity.start(this);
        }
        // Finishing removes this screen from the back stack, so pressing back from the settings
        // screen does not return here.
        finish();
    }

    @Override
    public void setFullScreen() {
        // Lollipop and later get sticky immersive mode with the navigation bar hidden; older
        // versions fall back to fullscreen window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onClick(View v) {
        // This local map shadows the field, so the field and the confirm-button event are
        // unaffected by this path.
        Map<String, Integer> liveTypeParams = new HashMap<>();

        switch (v.getId()) {
            case R.id.game_style:
                liveTypeParams.put("liveType", 1);
                AnalyticsUtil.liveType = 1;
                preferences.setInt("live_style_Integer", 1);
                GameLiveSettingsActivity.start(this);
                finish();
                break;
            case R.id.yule_style:
                preferences.setInt("live_style_Integer", 2);
                liveTypeParams.put("liveType", 2);
                AnalyticsUtil.liveType = 2;
                OutdoorLiveSettingsActivity.start(this);
                finish();
                break;
        }

    }
}
