/*
 * Binds Rank entries in item_rank_top_three rows, giving positions 0 to 2 their own crown
 * background and name colour, plus avatar, nickname, fan badge and score. The badge uses the same
 * Fresco chain as the regular rank rows: a drawable named after the level, cropped by
 * LevelCropPostprocessor for the session's room id and drawn by FanBadgeDrawableFactory with
 * fansTitle. The colours are kept in fields so each bind only applies them.
 */
package com.ralvalor.anchortool.adapter

import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.example.anchortooldemo.R
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.teltaria.framework.widgets.FrescoImage
import com.ralvalor.anchortool.bean.Rank
import com.ralvalor.basic.SessionManager
import com.ralvalor.basic.adapter.HeaderFooterAdapter.BaseViewHolder
import com.ralvalor.basic.adapter.SingleTypeAdapter
import com.ralvalor.live.util.FanBadgeDrawableFactory
import com.ralvalor.live.util.LevelCropPostprocessor

/**
 * 主播中心 排行榜 前3
 */
internal class RankTopThreeAdapter(list: List<Rank>?, private val fansTitle: String) : SingleTypeAdapter<Rank>(list) {
    override fun getLayoutId(): Int = com.ralvalor.anchortool.R.layout.item_rank_top_three
    /**
     * The three name colours are parsed once, when the adapter is built, not on every bind.
     */
    private val firstColor = Color.parseColor("#df5a54")
    private val secondColor = Color.parseColor("#7a8ecf")
    private val thirdColor = Color.parseColor("#fb966e")

    override fun onBindHolder(holder: BaseViewHolder?, position: Int) {
        // Nothing is bound when the item or the holder is missing.
        val rank = getItem(position) ?: return
        if (holder == null) return
        val avatar = holder.findView<FrescoImage>(R.id.fi_avatar)
        val background = holder.findView<ImageView>(com.ralvalor.anchortool.R.id.iv_background)
        val name = holder.findView<TextView>(R.id.tv_name)
        val level = holder.findView<FrescoImage>(com.ralvalor.anchortool.R.id.fi_level)
        val score = holder.findView<TextView>(com.ralvalor.anchortool.R.id.tv_score)

        // The fixed "-medium" suffix is added to the avatar address, as in the other rank rows.
        avatar.setImageURI(rank.avatar + "-medium")
        // Only positions 0, 1 and 2 have a crown and colour. For any other position, neither the
        // background nor the name colour is set here.
        when (position) {
            0 -> {
                background.setImageResource(com.ralvalor.anchortool.R.drawable.bill_crown_first)
                name.setTextColor(firstColor)
            }
            1 -> {
                background.setImageResource(com.ralvalor.anchortool.R.drawable.bill_crown_second)
                name.setTextColor(secondColor)
            }
            2 -> {
                background.setImageResource(com.ralvalor.anchortool.R.drawable.bill_crown_third)
                name.setTextColor(thirdColor)
            }
        }
        name.text = rank.nickName
        // Level text that is empty or equals "false" maps to 1. Otherwise "3" becomes lvId 3 and
        // selects ic_chat_list_fans_medal_3.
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
        // The score is shown in its plain toString form, without grouping or units.
        score.text = rank.score.toString()
    }
}
