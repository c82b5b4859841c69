/*
 * Lists a fixed set of seven filters, each as a round thumbnail with a name, and highlights the
 * one at selectedIndex. The highlight is main-colour text plus a thin border. Binding reads
 * selectedIndex, and the click handlers attached during binding change it. A tap on a different
 * filter moves the selection, refreshes the old row and the new row, then passes the chosen
 * FilterType to the listener.
 */
package com.ralvalor.live.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.teltaria.framework.common.DisplayUtil;
import com.ralvalor.live.R;
import com.ralvalor.live.filter.FilterNameResolver;
import com.ralvalor.live.filter.FilterType;

public class FilterAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * The array order fixes each filter's row position; selectedIndex and the bound positions are
     * indexes into this array.
     */
    private FilterType[] filters = new FilterType[]{
        FilterType.NONE,
        FilterType.SUNSET,
        FilterType.NOSTALGIA,
        FilterType.HEALTHY,
        FilterType.SAKURA,
        FilterType.WHITECAT,
        FilterType.ANTIQUE,
    };

    /**
     * Defaults to the first entry, NONE.
     */
    private int selectedIndex = 0;

    private OnFilterSelectedListener listener;

    public FilterAdapter(Context context) {
        this.context = context;
    }

    /**
     * A type that is not in the array leaves the selection as it was. The adapter is not notified,
     * so rows already on screen keep their old highlight until they are rebound.
     */
    public void setSelectedFilter(FilterType filterType) {
        for (int i = 0; i < filters.length; i++) {
            if (filters[i] == filterType) {
                selectedIndex = i;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateFilterHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFilter((FilterHolder) holder, position);
    }

    public FilterHolder inflateFilterHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.filter_item_layout, parent, false);
        FilterHolder filterHolder = new FilterHolder(view);
        filterHolder.thumb = view.findViewById(R.id.iv_filter);
        filterHolder.nameText = view.findViewById(R.id.tv_filter_name);
        filterHolder.rootView = view;
        return filterHolder;
    }

    /**
     * A new hierarchy is built on every bind: circular, with the filter_none placeholder, and with
     * a 1.5dp border in the main colour only when selected.
     */
    private GenericDraweeHierarchy buildHierarchy(boolean isSelected) {
        Resources res = context.getResources();
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(res);
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        if (isSelected) {
            roundingParams.setBorder(res.getColor(R.color.lv_A_main_color), DisplayUtil.dp2px(1.5f));
        }
        return builder
                .setPlaceholderImage(res.getDrawable(R.drawable.filter_none, null))
                .setRoundingParams(roundingParams)
                .build();
    }

    public void bindFilter(FilterHolder holder, final int position) {
        holder.nameText.setText(FilterNameResolver.getNameResId(filters[position]));
        if (position == selectedIndex) {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.lv_A_main_color));
            holder.thumb.setHierarchy(buildHierarchy(true));
        } else {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.base_white));
            holder.thumb.setHierarchy(buildHierarchy(false));
        }

        // The handler is replaced on every bind and captures the position bound at that time.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the filter that is already selected triggers no refresh and no callback.
                if (selectedIndex == position) {
                    return;
                }
                // The old index is saved before it is overwritten so that both rows rebind. For
                // example, if 2 is selected and row 5 is tapped, rows 2 and 5 refresh and the
                // listener gets filters[5].
                int lastSelectedIndex = selectedIndex;
                selectedIndex = position;
                notifyItemChanged(lastSelectedIndex);
                notifyItemChanged(position);
                if (listener != null) {
                    listener.onFilterSelected(filters[position]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // With the array initialised as shown, this is seven.
        return filters == null ? 0 : filters.length;
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(FilterType filterType);
    }

    class FilterHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView thumb;
        TextView nameText;
        View rootView;

        public FilterHolder(View itemView) {
            super(itemView);
        }
    }

}
