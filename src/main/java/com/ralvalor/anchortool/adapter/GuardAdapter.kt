/*
 * Fills each item_guard row of a single-type list with one Guard's avatar, level icon and
 * nickname, through SingleTypeAdapter's getLayoutId and onBindHolder.
 */
package com.ralvalor.anchortool.adapter

import android.widget.ImageView
import android.widget.TextView
import com.example.anchortooldemo.R
import com.teltaria.framework.widgets.FrescoImage
import com.ralvalor.anchortool.bean.Guard
import com.ralvalor.basic.adapter.HeaderFooterAdapter.BaseViewHolder
import com.ralvalor.basic.adapter.SingleTypeAdapter
import com.ralvalor.live.util.GuardIcons

internal class GuardAdapter(list: List<Guard>?) : SingleTypeAdapter<Guard>(list) {

    override fun getLayoutId(): Int = com.ralvalor.anchortool.R.layout.item_guard

    override fun onBindHolder(holder: BaseViewHolder?, position: Int) {
        // A null item leaves the row unbound. With a null holder, the safe calls make every lookup
        // and setter do nothing.
        val guard = getItem(position) ?: return
        val avatar = holder?.findView<FrescoImage>(R.id.fi_avatar)
        val level = holder?.findView<ImageView>(com.ralvalor.anchortool.R.id.fi_level)
        val name = holder?.findView<TextView>(R.id.tv_name)
        // The fixed suffix "-medium" is added to the stored avatar address before it is loaded.
        avatar?.setImageURI(guard.avatar + "-medium")
        // GuardIcons maps the guard's level to a drawable resource.
        level?.setImageResource(GuardIcons.getGuardIconRes(guard.level))
        name?.text = guard.nickName
    }


}
