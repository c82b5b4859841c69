/*
 * Category grid adapter that keeps one selected position and mirrors it in the selected state of
 * tv_category. selectPosition sends "unSelect" and "select" payloads through changeRaw, so
 * onBindHolderWithPayloads flips only that state, while a full bind sets the text and the
 * selection from selectedPosition.
 */
package com.ralvalor.basic.adapter

import android.widget.TextView
import com.ralvalor.basic.R
import com.ralvalor.basic.bean.GameCategory

class GameCategoryAdapter(list: List<GameCategory>?, listener: HeaderFooterAdapter.OnItemClickListener?)
    : SingleTypeAdapter<GameCategory>(list, listener) {

    /**
     * -1 means nothing is selected yet.
     */
    private var selectedPosition = -1

    override fun getLayoutId(): Int {
        return R.layout.item_game_category
    }

    override fun onBindHolderWithPayloads(holder: HeaderFooterAdapter.BaseViewHolder?, position: Int, payloads: MutableList<Any>?) {
        // An empty payload list means a full bind; otherwise only the first payload is read.
        if (payloads != null && payloads.size == 0) {
            onBindHolder(holder, position)
        } else {
            val payload = payloads?.get(0)
            if (payload == "select") {
                (holder?.findView<android.view.View>(R.id.tv_category) as TextView?)?.isSelected = true
            } else if (payload == "unSelect") {
                (holder?.findView<android.view.View>(R.id.tv_category) as TextView?)?.isSelected = false
            }
        }
    }

    override fun onBindHolder(holder: HeaderFooterAdapter.BaseViewHolder?, position: Int) {
        val category = getItem(position)
        val view = holder?.findView<android.view.View>(R.id.tv_category) as TextView?
        view?.text = category?.name
        view?.isSelected = position == selectedPosition
    }

    /**
     * return 如果选择了新的position，返回true，否则返回false
     */
    fun selectPosition(position: Int): Boolean {
        // Example: with 2 selected, tapping 5 unselects 2, selects 5 and returns true; tapping 5
        // again returns false.
        if (position != selectedPosition) {
            changeRaw(selectedPosition,"unSelect")
            changeRaw(position,"select")
            selectedPosition = position
            return true
        } else {
            return false
        }
    }
}
