/*
 * List adapter for the share sheet, with one row per platform. The constructor fills five rows
 * from the parallel icons and labels arrays. getView inflates share_item once per row and keeps
 * its views in a ShareHolder tag, so recycled rows only get new icon and text. Optional icon
 * sizing and text colour come from three int fields and apply only when they are positive.
 */
package com.ralvalor.basic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltaria.framework.common.DisplayUtil;
import com.ralvalor.basic.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 分享平台列表的适配器
 */

public class SharePlatformAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts as an empty list, so getCount is valid before fillData or setData.
     */
    private List<Map<String, Object>> data = new ArrayList<>();
    /**
     * icons and labels are paired by index, and the loop length comes from icons, so labels needs
     * at least as many entries.
     */
    private Integer[] icons = new Integer[]{R.drawable.zq_share_sina, R.drawable.zq_share_qq, R.drawable.zq_share_qq_zone, R.drawable.zq_share_pyq, R.drawable.zq_share_wx};
    private String[] labels = new String[]{"新浪微博", "QQ好友", "QQ空间", "微信朋友圈", "微信好友"};

    public SharePlatformAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        // Runs after the arrays are set, so the adapter starts with five rows in array order.
        fillData();
    }

    /**
     * This replaces the list reference and does not refresh. Each map needs an Integer under
     * "image" and a String under "name", because getView casts them.
     */
    public void setData(List<Map<String, Object>> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // Reads whatever list is current, so after setData the count follows the new list.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ShareHolder holder;
        if (rowView == null) {
            holder = new ShareHolder();
            // Inflated without a parent, so the layout_ attributes of the root are not applied.
            rowView = inflater.inflate(R.layout.share_item, null, false);
            holder.iconView = (ImageView) rowView.findViewById(R.id.zq_share_image);
            // Sizing and colour run only when a row is created, and recycled rows keep them. Icon
            // size is in dp and is applied only when both sides are positive.
            if (iconWidth > 0 && iconHeight > 0) {
                LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) holder
                        .iconView.getLayoutParams();
                iconParams.width = DisplayUtil.dpToPx(iconWidth);
                iconParams.height = DisplayUtil.dpToPx(iconHeight);
                holder.iconView.setLayoutParams(iconParams);
            }
            holder.nameView = (TextView) rowView.findViewById(R.id.zq_share_name);
            if (textColor > 0) {
                // textColor is a colour resource id, not a colour value.
                int color = context.getResources().getColor(textColor);
                holder.nameView.setTextColor(color);
                // setTextSize with a bare number is in sp, so labels are 11 sp whenever a colour
                // is applied.
                holder.nameView.setTextSize(11);
            }
            rowView.setTag(holder);
        } else {
            holder = (ShareHolder) rowView.getTag();
        }
        // The value is unboxed from Integer, so a row whose map has no "image" entry fails here.
        holder.iconView.setImageResource((Integer) data.get(position).get("image"));
        holder.nameView.setText((String) data.get(position).get("name"));
        return rowView;
    }

    private class ShareHolder {
        private ImageView iconView;
        private TextView nameView;
    }

    /**
     * Appends rows, so a second call duplicates every entry.
     */
    public void fillData() {
        // With the five icons shown this adds five maps, each holding keys "name" and "image".
        int size = icons.length;
        for (int i = 0; i < size; i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("name", labels[i]);
            item.put("image", icons[i]);
            data.add(item);
        }
    }

    /**
     * All three start at 0, and at 0 getView leaves the inflated layout's icon size and text
     * colour unchanged.
     */
    private int iconWidth;
    private int iconHeight;
    private int textColor;

}
