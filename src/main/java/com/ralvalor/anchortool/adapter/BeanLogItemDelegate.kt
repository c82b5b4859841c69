/*
 * Binds BeanLog entries in a mixed list to the item_my_income_bean row, as one AdapterDelegate
 * that a DelegateAdapter consults for each position. isForViewType claims a position when its item
 * is a BeanLog, onCreateViewHolder inflates the row, and onBindViewHolder fills it. To decide
 * whether the date header shows, onBindViewHolder also looks at the previous item.
 */
package com.ralvalor.anchortool.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralvalor.anchortool.R
import com.ralvalor.anchortool.bean.BeanLog
import com.ralvalor.basic.adapter.HeaderFooterAdapter.BaseViewHolder
import com.ralvalor.basic.adapter.delegate.AdapterDelegate

internal class BeanLogItemDelegate : AdapterDelegate() {

    override fun isForViewType(items: List<Any>, position: Int): Boolean = items[position] is BeanLog

    override fun onCreateViewHolder(parent: ViewGroup): BaseViewHolder =
            BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_my_income_bean, parent, false))

    override fun onBindViewHolder(holder: BaseViewHolder, items: List<Any>, position: Int) {
        val date = holder.findView<TextView>(R.id.bean_detailed_date)
        val channel = holder.findView<TextView>(R.id.bean_channel_desc)
        val time = holder.findView<TextView>(R.id.bean_time)
        val action = holder.findView<TextView>(R.id.bean_action_and_count)
        val orderId = holder.findView<TextView>(R.id.bean_orderid)
        val after = holder.findView<TextView>(R.id.bean_after)
        val previousIndex = position - 1
        // Position 0 has no predecessor, so the date header always shows on the first row.
        val previous = if (previousIndex >= 0) items[previousIndex] as BeanLog else null
        val current = items[position] as BeanLog

        // Rows are grouped by date. For dates A, A, B the header is visible on rows 0 and 2 and
        // gone on row 1. TextUtils.equals also treats two null dates as equal.
        if (previous != null && TextUtils.equals(current.date, previous.date)) {
            date.visibility = View.GONE
        } else {
            // Visibility is set in both branches because a reused holder may still be GONE from an
            // earlier row.
            date.visibility = View.VISIBLE
            date.text = current.date
        }
        channel.text = current.channelDesc
        time.text = current.time
        // Any action other than 1 is shown as an outgoing amount in black. Only 1 is shown as
        // incoming in the main colour, so action 1 with count 3 reads "收入x3".
        if (current.action != 1) {
            // 支出
            action.setTextColor(action.context.resources.getColor(R.color.base_black))
            action.text = "支出x" + current.count
        } else {
            action.setTextColor(action.context.resources.getColor(R.color.lv_A_main_color))
            action.text = "收入x" + current.count
        }
        orderId.text = current.orderId
        // The balance after the change is wrapped in brackets, so 120 shows as "(120)".
        after.text = "(" + current.after + ")"
    }

}
