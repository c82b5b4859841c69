/*
 * Binds each ShareDialog.ShareItem into a TextView row that shows its shareName with its iconRes
 * drawn above the text.
 */
package com.ralvalor.basic.adapter

import android.widget.TextView
import com.ralvalor.basic.R
import com.ralvalor.basic.share.ShareDialog

class ShareAdapter(list: List<ShareDialog.ShareItem>?,listener: HeaderFooterAdapter.OnItemClickListener?): SingleTypeAdapter<ShareDialog.ShareItem>(list,listener) {
    override fun getLayoutId(): Int {
        return R.layout.item_share
    }

    override fun onBindHolder(holder: HeaderFooterAdapter.BaseViewHolder?, position: Int) {
        val item = getItem(position)
        item?.let {
            // Requires item_share's root to be a TextView; a null item leaves the row unbound.
            val view = holder?.itemView as TextView
            view.text = item.shareName
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(0,item.iconRes,0,0)
        }
    }
}
