/*
 * Binds GiftLog entries to the item_my_income_gift row as an AdapterDelegate, in the same way as
 * the bean delegate. isForViewType claims GiftLog items, onCreateViewHolder inflates the row, and
 * onBindViewHolder fills in the date header, nickname, gift name with count, and time.
 */
package com.ralvalor.anchortool.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralvalor.anchortool.R
import com.ralvalor.anchortool.bean.GiftLog
import com.ralvalor.basic.adapter.HeaderFooterAdapter.BaseViewHolder
import com.ralvalor.basic.adapter.delegate.AdapterDelegate

internal class GiftLogItemDelegate : AdapterDelegate() {
    override fun isForViewType(items: List<Any>, position: Int): Boolean = items[position] is GiftLog

    override fun onCreateViewHolder(parent: ViewGroup): BaseViewHolder =
            BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_my_income_gift, parent, false))

    override fun onBindViewHolder(holder: BaseViewHolder, items: List<Any>, position: Int) {
        val date = holder.findView<TextView>(R.id.gifts_detailed_date)
        val nickname = holder.findView<TextView>(R.id.gifts_nickname)
        val name = holder.findView<TextView>(R.id.gifts_name)
        val time = holder.findView<TextView>(R.id.gifts_time)
        val previousIndex = position - 1
        // Rows use the same date grouping as beans: the header is hidden when the previous row has
        // the same date, so dates A, A, B show it only on rows 0 and 2.
        val previous = if (previousIndex >= 0) items[previousIndex] as GiftLog else null
        val current = items[position] as GiftLog

        if (previous != null && TextUtils.equals(current.date, previous.date)) {
            date.visibility = View.GONE
        } else {
            // Visibility is reset here because a reused holder may still be GONE.
            date.visibility = View.VISIBLE
            date.text = current.date
        }
        nickname.text = current.nickname
        // Name and count are joined with "x", so a gift named Rose with count 5 reads "Rosex5".
        name.text = current.name + "x" + current.count
        time.text = current.time
    }

}
