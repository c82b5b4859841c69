/*
 * Row view that shows one letter held as a JSON object: avatar, sender nickname, title, date, a
 * mask over the avatar when the letter is marked refused, and a new badge for unread inbox
 * letters. The constructor inflates the layout and caches its child views. setLetter stores the
 * data and type and calls update, which copies the fields onto those views.
 */
package com.ralvalor.anchortool.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltaria.framework.widgets.FrescoImage;
import com.ralvalor.anchortool.R;
import com.ralvalor.anchortool.utils.LetterType;
import com.ralvalor.anchortool.utils.ReadState;

import org.json.JSONObject;

public class LetterItemView extends LinearLayout {

    private JSONObject letter;
    private FrescoImage avatarView;
    private View iconMaskView;
    private TextView nameView;
    private TextView themeView;
    private TextView dateView;
    private View newBadgeView;
    private LetterType letterType;

    public LetterItemView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.letter_item_view, this, true);
        avatarView = findViewById(R.id.letter_item_icon);
        iconMaskView = findViewById(R.id.letter_item_iconmask);
        nameView = findViewById(R.id.letter_item_name);
        themeView = findViewById(R.id.letter_item_theme);
        dateView = findViewById(R.id.letter_item_date);
        newBadgeView = findViewById(R.id.letter_item_new);

        letterType = LetterType.INBOX;
    }

    /**
     * Null arguments are replaced by an empty object and by INBOX, so update never meets a null
     * after this.
     */
    public void setLetter(JSONObject letter, LetterType type) {
        this.letterType = type;
        this.letter = letter;
        if (this.letter == null) {
            this.letter = new JSONObject();
        }
        if (this.letterType == null) {
            this.letterType = LetterType.INBOX;
        }
        update();
    }

    /**
     * Reads letter, which stays null until setLetter has run, so setLetter must come first.
     * Missing keys give empty text and a false refuse flag.
     */
    public void update() {
        String date = letter.optString("date");
        String theme = letter.optString("title");
        String iconUrl = letter.optString("avatar") + "-big";
        String name = letter.optString("nickname");
        boolean refused = letter.optBoolean("refuse", false);

        avatarView.setImageURI(iconUrl);

        dateView.setText(date);
        nameView.setText(name);
        themeView.setText(theme);
        iconMaskView.setVisibility(refused ? View.VISIBLE : View.GONE);

        // Only inbox rows can show the badge; other types hide it explicitly, so a reused view
        // does not keep an earlier badge.
        if (letterType == LetterType.INBOX) {
            boolean isNew = ReadState.getByType(letter.optInt("readtype")) == ReadState.NONE;
            newBadgeView.setVisibility(isNew ? View.VISIBLE : View.GONE);
        } else {
            newBadgeView.setVisibility(View.GONE);
        }
    }
}
