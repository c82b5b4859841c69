/*
 * Binds one Rank per item_rank row: running number, avatar, a fan badge built from the rank's
 * level, nickname and score. The badge goes through Fresco. A drawable is looked up by name from
 * the level, cropped by LevelCropPostprocessor for the current session's room, and drawn by
 * FanBadgeDrawableFactory with fansTitle.
 */
package com.ralvalor.anchortool.adapter

import android.net.Uri
import android.text.TextUtils
import android.widget.TextView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.teltaria.framework.widgets.FrescoImage
import com.ralvalor.anchortool.R
import com.ralvalor.anchortool.bean.Rank
import com.ralvalor.basic.SessionManager
import com.ralvalor.basic.adapter.HeaderFooterAdapter.BaseViewHolder
import com.ralvalor.basic.adapter.SingleTypeAdapter
import com.ralvalor.live.util.FanBadgeDrawableFactory
import com.ralvalor.live.util.LevelCropPostprocessor

internal class RankAdapter(list: List<Rank>?, private val fansTitle: String) : SingleTypeAdapter<Rank>(list) {

    override fun getLayoutId(): Int = R.layout.item_rank

    override fun onBindHolder(holder: BaseViewHolder?, position: Int) {
        // Rows with no item or no holder are left as they are.
        val rank = getItem(position) ?: return
        if (holder == null) return

        val no = holder.findView<TextView>(R.id.tv_bill_no)
        val avatar = holder.findView<FrescoImage>(R.id.iv_bill_avatar)
        val level = holder.findView<FrescoImage>(R.id.fi_bill_level)
        val name = holder.findView<TextView>(R.id.tv_bill_name)
        val score = holder.findView<TextView>(R.id.tv_bill_score)

        // Numbering starts at 4, so position 0 shows "4" and position 6 shows "10".
        no.text = (position + 4).toString()
        avatar.setImageURI(rank.avatar + "-medium")
        // An empty level, or the text "false", falls back to 1. Otherwise "5" gives lvId 5 and the
        // drawable ic_chat_list_fans_medal_5.
        val lvId = if (TextUtils.isEmpty(rank.level) || TextUtils.equals(rank.level, "false")) {
            1
        } else {
            Integer.parseInt(rank.level)
        }
        val controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse("res:///" + level.resources.getIdentifier("ic_chat_list_fans_medal_" + lvId, "drawable", level.context.packageName)))
                        .setPostprocessor(LevelCropPostprocessor(SessionManager.getInstance().userInfo.roomId, lvId, false, level.resources.displayMetrics.density))
                        .build())
                .setCustomDrawableFactory(FanBadgeDrawableFactory(level.resources, lvId, fansTitle))
                .setOldController(level.controller)
                .build()
        // The badge only changes once the new controller is assigned to the view.
        level.controller = controller
        name.text = rank.nickName
        score.text = rank.score.toString()
    }
}
