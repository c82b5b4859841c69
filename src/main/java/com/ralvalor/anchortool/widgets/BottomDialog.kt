/*
 * Shows a bottom dialog with an optional title, a vertical list of text rows and a cancel button
 * that dismisses it. Callers chain setData, setTitle and setListener before the dialog is created,
 * because onCreate reads those fields once to build the title and the adapter. TextItemAdapter
 * then binds each string into a row whose root view is a TextView, and the listener receives row
 * clicks.
 */
package com.ralvalor.anchortool.widgets

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.teltaria.framework.dialog.BaseDialog
import com.ralvalor.anchortool.R
import com.ralvalor.basic.adapter.HeaderFooterAdapter
import com.ralvalor.basic.adapter.SingleTypeAdapter
import kotlinx.android.synthetic.main.base_bottom_dialog.*

open class BottomDialog(mContext: Context) : BaseDialog(mContext) {

    // Defaults to one empty string, so a dialog built without setData still shows a single blank
    // row.
    private var data: List<String> = listOf("")
    private var title: String = ""
    private var listener: HeaderFooterAdapter.OnItemClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_bottom_dialog)
        // Only a non-empty title makes the title view visible and fills its text.
        if (!TextUtils.isEmpty(title)){
            tv_title.visibility = View.VISIBLE
            tv_title.text = title
        }

        rcv_func.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The adapter gets the data and listener as they are at creation, so later setData or
        // setListener calls do not reach it.
        val textAdapter = TextItemAdapter(data, listener)
        rcv_func.adapter = textAdapter
        textAdapter.notifyDataSetChanged()
        tv_cancel.setOnClickListener { dismiss() }
    }
    fun setListener(listener: HeaderFooterAdapter.OnItemClickListener?) = apply {
        this.listener = listener
    }

    fun setData(data: List<String>) = apply { this.data = data }
    fun setTitle(title: String) = apply {
        this.title = title
        // The ?. skips this view update while the title view cannot be found yet; the text itself
        // is applied only in onCreate.
        tv_title?.visibility = View.VISIBLE
    }


    class TextItemAdapter(data:List<String>,listener: HeaderFooterAdapter.OnItemClickListener?):SingleTypeAdapter<String>(data,listener){


        override fun getLayoutId(): Int {
            return R.layout.dialog_base_bottom_item_layout
        }

        override fun onBindHolder(holder: HeaderFooterAdapter.BaseViewHolder?, position: Int) {
            val item = getItem(position)
            item?.let {
                // The cast requires the item layout's root to be a TextView, or binding throws.
                val tv = holder?.itemView as TextView
                tv.text=item
            }
        }
    }
}
