/*
 * Keeps a typed item list for HeaderFooterAdapter and turns each change to it into RecyclerView
 * notifications. Every mutator changes the list first and notifies afterwards, because insertRange
 * and removeRange compare getDataCount with the range size to detect a switch between empty and
 * filled. Adapter positions are one higher than list indexes whenever a footer view exists, since
 * that view holds position 0.
 */
package com.ralvalor.basic.adapter;

import java.util.ArrayList;
import java.util.List;

public abstract class DataAdapter<T> extends HeaderFooterAdapter {
    /**
     * Private list filled from the constructor argument; a null or empty argument leaves it empty.
     */
    private List<T> items = new ArrayList<>();

    public DataAdapter(List<T> data) {
        this(data, null);
    }

    public DataAdapter(List<T> data, OnItemClickListener clickListener) {
        super(clickListener);
        if (data != null && data.size() > 0) {
            items.addAll(data);
        }
    }

    @Override
    protected final int getDataCount() {
        return items.size();
    }

    /**
     * Converts the adapter position to a list index first. With a footer, adapter position 0 gives
     * index -1 and returns null, as does any index past the end.
     */
    public T getItem(int position) {
        position = getDataPosition(position);
        if (position < 0 || position > items.size() - 1) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Returns the live list; changing it directly sends no notification.
     */
    public List<T> getData() {
        return items;
    }

    /**
     * 替换全部数据，并按新旧数量差通知刷新、插入或移除
     */
    public void setData(List<T> newData) {
        //预防footerBottomView影响insertRange
        final int footerBottomViewCount = getFooterView() != null ? 1 : 0;
        // This is read before clearing and picks the branch below. Example with a footer: 5 old
        // and 8 new gives changeRange(1, 5) then insertRange(6, 3). 8 old and 5 new gives
        // changeRange(1, 5) then removeRange(6, 3).
        final int oldDataCount = items.size();
        items.clear();

        if (newData != null && newData.size() > 0) {
            items.addAll(newData);
            if (oldDataCount > 0) {
                final int countOffSet = oldDataCount - newData.size();
                if (countOffSet < 0) {
                    changeRange(footerBottomViewCount, oldDataCount);
                    insertRange(footerBottomViewCount + oldDataCount, -countOffSet);
                } else if (countOffSet > 0) {
                    changeRange(footerBottomViewCount, newData.size());
                    removeRange(footerBottomViewCount + newData.size(), countOffSet);
                } else {
                    changeRange(footerBottomViewCount, oldDataCount);
                }
            } else {
                insertRange(footerBottomViewCount, newData.size());
            }
        } else {
            if (oldDataCount > 0) removeRange(footerBottomViewCount, oldDataCount);
        }
    }

    public void addItem(T item) {
        if (null == item) {
            return;
        }
        // Adapter position of the new row: with a footer and 4 items it is 5, otherwise 4.
        int position = getFooterView() != null ? items.size() + 1 : items.size();
        items.add(items.size(), item);
        // Called after the add, so insertRange already sees the new count.
        insertItem(position);
    }

    public void addData(List<T> newData) {
        if (newData == null || newData.size() == 0) {
            return;
        }
        int position = getFooterView() != null ? items.size() + 1 : items.size();
        if (items.addAll(items.size(), newData)) {
            insertRange(position, newData.size());
        }
    }

    public void clear() {
        //预防footerBottomView影响insertRange
        final int footerBottomViewCount = getFooterView() != null ? 1 : 0;
        final int count = items.size();
        if (count == 0) return;
        items.clear();
        // Runs after clearing, so getDataCount is 0 and removeRange takes the branch for an
        // emptied source.
        removeRange(footerBottomViewCount, count);
    }
}
