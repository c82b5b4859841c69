/*
 * Tab view that inflates a layout holding one TextView and sets its label.
 */
package com.ralvalor.anchortool.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvalor.anchortool.R;

/**
 * Tab showing a single text label
 */
public class TextTabView extends LinearLayout {
    private TextView tabTextView;
    public TextTabView(Context context) {
        this(context, (AttributeSet) null);
    }
    /**
     * Goes through the attribute constructor, which inflates the layout and finds the TextView,
     * then sets the label; setTabText works only after that lookup.
     */
    public TextTabView(Context context,String text) {
        this(context, (AttributeSet) null);
        setTabText(text);
    }
    public TextTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.text_tab_view,this,true);
        tabTextView= findViewById(R.id.zq_text_tab);
    }

    public void setTabText(CharSequence text)
    {
        tabTextView.setText(text);
    }
}
