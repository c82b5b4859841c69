/*
 * Shows viewers as rows with an avatar and a guard icon. setItems passes the list to the base
 * adapter and also keeps its own reference, which getItemCount reads. Each row's views are bound
 * by ButterKnife when the ViewerHolder is constructed.
 */
package com.ralvalor.live.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teltaria.framework.adapter.BaseRecyclerAdapter;
import com.teltaria.framework.adapter.BaseRecyclerHolder;
import com.teltaria.framework.widgets.FrescoImage;
import com.ralvalor.live.R;
import com.ralvalor.live.bean.ViewerInfo;
import com.ralvalor.live.util.GuardIcons;

import java.util.ArrayList;
import java.util.List;

public class ViewerListAdapter extends BaseRecyclerAdapter {

    /**
     * Starts empty, so the count is zero until setItems is called.
     */
    private List<ViewerInfo> viewers = new ArrayList<>();

    public ViewerListAdapter(Context context) {
        super(context);
    }

    @Override
    public void setItems(List items) {
        super.setItems(items);
        // getItemCount reads this field, so it has to be the same list the base adapter binds
        // from.
        viewers = items;
    }

    @Override
    protected BaseRecyclerHolder createHolder(ViewGroup parent, int viewType) {
        return createViewerHolder(parent, viewType);
    }

    @Override
    protected void bindHolder(BaseRecyclerHolder holder, int position, Object item) {
        bindViewer((ViewerHolder) holder, position, (ViewerInfo) item);
    }

    protected ViewerHolder createViewerHolder(ViewGroup parent, int viewType) {
        return new ViewerHolder(inflateItemView(R.layout.viewer_list_item, parent));
    }

    protected void bindViewer(ViewerHolder holder, int position, ViewerInfo viewerInfo) {
        holder.avatarImg.setImageURI(viewerInfo.getAvatar());
        // GuardIcons maps the viewer's guard value to a drawable resource.
        holder.guardImg.setImageResource(GuardIcons.getGuardIconRes(viewerInfo.getGuard()));
    }

    @Override
    public int getItemCount() {
        return viewers.size();
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is its position, so ids follow position, not the viewer shown there.
        return position;
    }

    public class ViewerHolder extends BaseRecyclerHolder {
        @BindView(R.id.fi_viewer_avatar)
        FrescoImage avatarImg;
        @BindView(R.id.iv_viewer_guard)
        ImageView guardImg;

        public ViewerHolder(View itemView) {
            super(itemView);
            // Fills avatarImg and guardImg from itemView, and throws if either view is missing.
            ButterKnife.bind(this, itemView);
        }
    }
}
