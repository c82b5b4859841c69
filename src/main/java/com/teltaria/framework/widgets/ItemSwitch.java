/*
 * A row widget that inflates a fixed layout into itself and finds its children: a name label, an
 * optional description, a check box, a divider and a location label. The constructor seeds these
 * children from XML attributes. A release of any touch on the row flips the check box, so the
 * whole row acts as the switch. The setters and showLocation/hideLocation change the children
 * later, and isChecked reads the box's state; all of them rely on the constructor having found the
 * child views.
 */
package com.teltaria.framework.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltaria.framework.R;

public class ItemSwitch extends RelativeLayout {

    private TextView nameText;
    private TextView descriptionText;
    private CheckBox switchBox;
    private View divider;
    private TextView locationText;

    public ItemSwitch(final Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        String description = null;

        LayoutInflater inflate = LayoutInflater.from(context);
        // Attaching to this (third argument true) makes the inflated children part of this layout,
        // so the findViewById calls below can find them.
        inflate.inflate(R.layout.item_switch, this, true);

        nameText = (TextView) findViewById(R.id.item_switch_name);
        descriptionText = (TextView) findViewById(R.id.item_switch_description);
        switchBox = (CheckBox) findViewById(R.id.item_switch_switch);
        divider = findViewById(R.id.item_switch_divider);
        locationText = (TextView) findViewById(R.id.item_location_text);

        // The TypedArray must be recycled once read, which happens at the end of the constructor
        // after every attribute has been taken.
        TypedArray type = context.obtainStyledAttributes(attributeSet, R.styleable.ItemSwitch);
        String name = type.getString(R.styleable.ItemSwitch_name);
        if (name != null){
            nameText.setText(name);
        }

        description = type.getString(R.styleable.ItemSwitch_description);
        // Without a description attribute the layout's own visibility for the description view
        // stands; only a given description forces it visible.
        if (description != null){
            descriptionText.setVisibility(VISIBLE);
            descriptionText.setText(description);
        }

        switchBox.setChecked(type.getBoolean(R.styleable.ItemSwitch_checked, false));

        // The divider and the location label are hidden when their attribute is absent, since both
        // default to false, as does checked.
        if (type.getBoolean(R.styleable.ItemSwitch_divider_show, false)) {
            divider.setVisibility(VISIBLE);
        } else {
            divider.setVisibility(GONE);
        }

        if (type.getBoolean(R.styleable.ItemSwitch_location_show, false)) {
            locationText.setVisibility(VISIBLE);
        } else {
            locationText.setVisibility(GONE);
        }

        type.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Toggles on ACTION_UP only, so one tap flips the box once; the event still goes on to
        // RelativeLayout's handling, whose return value decides whether later events of the
        // gesture arrive.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            switchBox.toggle();
        }

        return super.onTouchEvent(event);
    }

    public void setItemName(CharSequence name) {
        nameText.setText(name);
    }

    public void setItemLocation(CharSequence location) {
        locationText.setText(location);
    }

    /**
     * Passing false for bold does not undo an earlier bold. The textSize is in scaled pixels (sp),
     * the setTextSize(float) default.
     */
    public void setTextStyle(boolean bold, float textSize) {
        if (bold) {
            nameText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        nameText.setTextSize(textSize);
    }

    public void setItemChecked(boolean checked) {
        switchBox.setChecked(checked);
    }

    public boolean isChecked() {
        return switchBox.isChecked();
    }

    public void hideLocation() {
        // findViewById returns null when the layout has no item_location_text, and these checks
        // keep that case from throwing.
        if (locationText != null) {
            locationText.setVisibility(GONE);
        }
    }

    public void showLocation() {
        if (locationText != null) {
            locationText.setVisibility(VISIBLE);
        }
    }

}
