/*
 * List adapter that shows a JSONArray of letters as LetterItemView rows, each drawn with the
 * current LetterType, which is INBOX until changed. setLetters replaces the whole array. Neither
 * setter calls notifyDataSetChanged, so the caller must call it for the list to redraw.
 */
package com.ralvalor.anchortool.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvalor.anchortool.customview.LetterItemView;
import com.ralvalor.anchortool.utils.LetterType;

import org.json.JSONArray;
import org.json.JSONException;

public class LetterAdapter extends BaseAdapter {

    private JSONArray letters;

    private LetterType letterType;

    public LetterAdapter() {
        letters = new JSONArray();
        letterType = LetterType.INBOX;
    }

    public void setLetterType(LetterType letterType) {
        this.letterType = letterType;
    }

    public void setLetters(JSONArray letters) {
        this.letters = letters;
        // A null array becomes an empty one, so getCount and getView never see null.
        if (this.letters == null) {
            this.letters = new JSONArray();
        }

    }

    @Override
    public int getCount() {
        return letters.length();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions and entries that cannot be read give null instead of throwing.
        if (position < 0 || position >= letters.length()) return null;

        try {
            return letters.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView directly, which works because this adapter only ever creates
        // LetterItemView rows.
        LetterItemView itemView = (LetterItemView) convertView;

        if (itemView == null) {
            itemView = new LetterItemView(parent.getContext());
        }

        try {
            // An entry that is not a JSON object is logged, and the row is returned without
            // setLetter being called.
            itemView.setLetter(letters.getJSONObject(position), letterType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return itemView;
    }

}
