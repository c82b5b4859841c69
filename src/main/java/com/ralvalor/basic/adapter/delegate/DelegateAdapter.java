/*
 * List adapter that hands view-type choice, holder creation and binding for each data item to the
 * AdapterDelegate registered for that type in its DelegateManager. Delegates must be added with
 * addDelegate before the list is shown, because getDataViewType throws when no delegate claims a
 * position.
 */
package com.ralvalor.basic.adapter.delegate;

import android.view.ViewGroup;

import com.ralvalor.basic.adapter.DataAdapter;
import com.ralvalor.basic.adapter.HeaderFooterAdapter;

import java.util.List;

public class DelegateAdapter extends DataAdapter<Object> {

    private DelegateManager delegateManager = new DelegateManager();

    public DelegateAdapter(List<Object> data) {
        super(data);
    }

    public void addDelegate(int viewType, AdapterDelegate delegate) {
        delegateManager.registerDelegate(viewType, delegate);
    }

    @Override
    protected int getDataViewType(int dataPosition) {
        // Each delegate receives the whole data list along with the position given by
        // getDataPosition, and decides from them whether it handles that item.
        return delegateManager.getItemViewType(getData(), getDataPosition(dataPosition));
    }

    @Override
    protected HeaderFooterAdapter.BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return delegateManager.createViewHolder(parent, viewType);
    }

    @Override
    protected void onBindHolder(HeaderFooterAdapter.BaseViewHolder viewHolder,int dataPosition) {
        delegateManager.bindViewHolder(viewHolder, getData(), getDataPosition(dataPosition));
    }

    @Override
    protected void onBindHolderWithPayloads(HeaderFooterAdapter.BaseViewHolder viewHolder,int dataPosition, List<Object> payloads) {
        // Payloads are forwarded so delegates can do partial updates, while plain binds use the
        // overload without them.
        delegateManager.bindViewHolder(viewHolder, getData(), getDataPosition(dataPosition), payloads);
    }
}
