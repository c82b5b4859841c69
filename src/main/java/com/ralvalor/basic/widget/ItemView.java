/*
 * A list row that inflates its child views into itself and fills them from XML attributes. The
 * parts are name and info text, four optional images, a "more" flag and a divider. Images with no
 * attribute value are hidden, the more flag shows by default, and the divider is hidden by
 * default. Public setters change the same parts later. The divider is toggled by recoloring, not
 * by visibility, so it keeps its space in the layout either way.
 */
package com.ralvalor.basic.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltaria.framework.widgets.FrescoImage;
import com.ralvalor.basic.R;

/**
 * list item组件
 */
public class ItemView extends RelativeLayout {
    private int textSize = 13;//默认大小13sp
    private TextView nameView;
    private TextView infoView;
    private FrescoImage itemIconView;
    private FrescoImage markView;
    private FrescoImage avatarView;
    private FrescoImage selectView;
    private View moreFlagView;
    private View dividerView;
    /**
     * Color used while the divider is shown; read from the divider_color attribute in the
     * constructor.
     */
    private int dividerColor;
    /**
     * Transparent color that setDividerVisible(false) paints, leaving the view in place but
     * invisible.
     */
    private int dividerHideColor;

    public ItemView(Context context) {
        this(context, null);
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // attachToRoot is true, so the layout's children become children of this RelativeLayout
        // and the findViewById calls below find them.
        LayoutInflater
                .from(context).inflate(R.layout.item_view, this, true);

        itemIconView = (FrescoImage) findViewById(R.id.home_item_icon);
        nameView = (TextView) findViewById(R.id.home_item_name);
        infoView = (TextView) findViewById(R.id.home_item_info);
        markView = (FrescoImage) findViewById(R.id.home_item_mark);
        moreFlagView = findViewById(R.id.home_item_moreflag);
        dividerView = findViewById(R.id.home_item_divider);
        avatarView = findViewById(R.id.home_item_avatar);
        selectView = findViewById(R.id.home_item_select);

        // Every value is read from this TypedArray before recycle() at the end of the constructor.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemView);

        CharSequence name = a.getText(R.styleable.ItemView_name);
        if (name != null) {
            nameView.setText(name);
        }

        CharSequence info = a.getText(R.styleable.ItemView_info);
        if (info != null) {
            infoView.setText(info);
        }

        // An absent drawable sets GONE, so the icon takes no space; the mark, avatar and select
        // blocks below follow the same rule.
        Drawable icon = a.getDrawable(R.styleable.ItemView_zq_icon);
        if (icon != null) {
            itemIconView.setImageDrawable(icon);
        } else {
            itemIconView.setVisibility(GONE);
        }

        Drawable mark = a.getDrawable(R.styleable.ItemView_mark);
        if (mark != null) {
            markView.setImageDrawable(mark);
        } else {
            markView.setVisibility(GONE);
        }

        Drawable avatar = a.getDrawable(R.styleable.ItemView_avatar);
        if (avatar != null) {
            avatarView.setImageDrawable(avatar);
        } else {
            avatarView.setVisibility(GONE);
        }
        Drawable select = a.getDrawable(R.styleable.ItemView_select);
        if (select != null) {
            selectView.setImageDrawable(select);
        } else {
            selectView.setVisibility(GONE);
        }
        // The flag defaults to true, so the arrow shows unless the attribute sets more to false.
        boolean more = a.getBoolean(R.styleable.ItemView_more, true);
        moreFlagView.setVisibility(more ? VISIBLE : GONE);

        // The 13 sp default is converted to pixels with the display metrics; for example, a
        // scaledDensity of 3 gives 39 px. That value then serves as the fallback for
        // name_text_size, and both text views get it in COMPLEX_UNIT_PX so it is not scaled a
        // second time.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics());
        textSize = a.getDimensionPixelSize(R.styleable.ItemView_name_text_size, textSize);
        // Only the name gets the attribute color, defaulting to base_black; the info view keeps
        // its layout color until setItemInfoColor is called.
        nameView.setTextColor(a.getColor(R.styleable.ItemView_text_color, getResources().getColor(R.color.base_black)));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        dividerColor = a.getColor(R.styleable.ItemView_divider_color, getResources().getColor(R.color.base_dividing_line));
        dividerHideColor = getContext().getResources().getColor(R.color.transparent);
        // Must run after both divider colors are assigned, because setDividerVisible reads them.
        setDividerVisible(a.getBoolean(R.styleable.ItemView_divider_show, false));
        a.recycle();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the name view follows the enabled state; the info view and images keep theirs.
        nameView.setEnabled(enabled);
    }

    public FrescoImage getMarkView() {
        return markView;
    }

    public FrescoImage getAvatarView() {
        return avatarView;
    }

    public FrescoImage getItemIconView() {
        return itemIconView;
    }

    public void setItemIcon(Drawable drawable) {
        if (drawable == null) {
            itemIconView.setVisibility(GONE);
        } else {
            itemIconView.setVisibility(VISIBLE);
            itemIconView.setImageDrawable(drawable);
        }
    }

    public void setItemIconByResource(int resId) {
        // 0 and negative ids are treated as "no icon" and hide the view instead of loading a
        // resource.
        if (resId <= 0) {
            itemIconView.setVisibility(GONE);
        } else {
            itemIconView.setVisibility(VISIBLE);
            itemIconView.setImageResId(resId);
        }
    }

    public void setItemName(CharSequence name) {
        nameView.setText(name);
    }

    public void setItemInfo(CharSequence info) {
        infoView.setText(info);
    }

    public void setItemInfoColor(int color) {
        infoView.setTextColor(color);
    }

    public void setItemInfoByResource(int resId) {
        infoView.setText(resId);
    }

    /**
     * Visibility is not touched here, so a mark hidden at construction stays hidden until
     * setItemShowMark(true).
     */
    public void setItemMarkByResource(int resId) {
        markView.setImageResId(resId);
    }

    public void setItemShowMark(boolean show) {
        markView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setItemMarkSelectedStatus(boolean selected){
        // Changes only the selected state, which affects the image only if its drawable reacts to
        // that state; setItemChecked swaps the image instead.
        selectView.setSelected(selected);
    }

    /**
     * Swaps between the checked and unchecked images without changing visibility, so the view
     * stays GONE if no select attribute was given.
     */
    public void setItemChecked(boolean checked){
        if (checked)
            selectView.setImageResource(R.drawable.zq_radio_checked);
        else
            selectView.setImageResource(R.drawable.zq_radio_unchecked);
    }

    public void setItemShowMoreFlag(boolean show) {
        moreFlagView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setDividerVisible(boolean visible) {
        dividerView.setBackgroundColor(visible ? dividerColor : dividerHideColor);
    }
}
