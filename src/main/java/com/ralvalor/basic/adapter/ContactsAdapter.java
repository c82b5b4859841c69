/*
 * Feeds a ListView of SortModel rows that is also a sticky-header list and a section indexer,
 * grouping rows by the first character of each model's sort letters. getView and getHeaderView
 * each reuse their row through a holder kept in the view tag. The same character code serves as
 * both header id and section number. The list passed in is kept by reference, not copied, so it
 * must be non-null, and rows sharing a first character only fall under one header when they sit
 * next to each other.
 */
package com.ralvalor.basic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.ralvalor.basic.R;
import com.ralvalor.basic.bean.SortModel;

import java.util.List;
import java.util.Locale;

public class ContactsAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {
    private List<SortModel> items = null;
    private Context context;

    public ContactsAdapter(Context context, List<SortModel> list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A view handed back for reuse already carries an ItemHolder in its tag, so findViewById
        // runs once per inflated row.
        ItemHolder itemHolder;
        if (view == null) {
            itemHolder = new ItemHolder();
            view = LayoutInflater.from(context).inflate(R.layout.contacts_item, null);
            itemHolder.nameView = (TextView) view.findViewById(R.id.title);

            view.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) view.getTag();
        }

        getSectionForPosition(position);
        itemHolder.nameView.setText(this.items.get(position).getName());

        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // The character code is the header id: sort letters "B" give 66, and rows with equal ids
        // share one header. An empty sort string makes charAt(0) throw.
        return items.get(position).getSortLetters().charAt(0);
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup parent) {
        HeaderHolder headerHolder;
        if (view == null) {
            headerHolder = new HeaderHolder();
            view = LayoutInflater.from(context).inflate(R.layout.contacts_header, parent, false);
            headerHolder.letterView = (TextView) view.findViewById(R.id.header);

            view.setTag(headerHolder);
        } else {
            headerHolder = (HeaderHolder) view.getTag();
        }

        String sortLetters = items.get(position).getSortLetters();
        headerHolder.letterView.setText(sortLetters);

        return view;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Same code as getHeaderId, so a section number is the code of the first character as
        // stored, with no change of case.
        return items.get(position).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan that upper-cases each first character in the default locale and returns the
        // first row whose code equals section. For example, section 66 matches the first row
        // starting with "b" or "B". It returns -1 when nothing matches.
        for (int j = 0; j < getCount(); j++) {
            char firstChar = items.get(j).getSortLetters().toUpperCase(Locale.getDefault()).charAt(0);

            if (firstChar == section) {
                return j;
            }
        }

        return -1;
    }

    @Override
    public Object[] getSections() {
        return items.toArray();
    }

    class ItemHolder {
        TextView nameView;
    }

    class HeaderHolder {
        TextView letterView;
    }
}
