/*
 * Dialog that shows a five-column grid of social share targets and shares a title, text and URL to
 * whichever one is tapped, then closes. showShare stores the content and installs the callback
 * before calling show(); onCreate builds the grid, and item taps flow through dispatchItemClick to
 * that callback. Taps made before showShare has set the callback do nothing.
 */
package com.ralvalor.basic.share

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.WindowManager

import com.umeng.socialize.bean.SHARE_MEDIA
import com.ralvalor.basic.R
import com.ralvalor.basic.adapter.HeaderFooterAdapter
import com.ralvalor.basic.adapter.ShareAdapter
import com.teltaria.framework.dialog.BaseDialog
import com.teltaria.framework.common.ShareHelper

class ShareDialog
(activityContext: Activity) : BaseDialog(activityContext) {

    val activity: Activity = activityContext

    data class ShareItem(val shareMedia: SHARE_MEDIA, val shareName: String, val iconRes: Int)

    private var adapter: ShareAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(true)
        // A transparent background leaves only the layout's own drawing visible around the grid.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_share)
        findViewById<RecyclerView>(R.id.rv_share)?.layoutManager = GridLayoutManager(context, 5, LinearLayoutManager.VERTICAL, false)
        // The listener looks the tapped position up in the adapter and skips a null item, so only
        // real share entries reach the callback.
        adapter = ShareAdapter(shareItems, object : HeaderFooterAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                val item = adapter?.getItem(position)
                if (item != null)
                    dispatchItemClick(item)
            }

        })
        findViewById<RecyclerView>(R.id.rv_share)?.adapter = adapter
    }

    // Property initializers run in the constructor, so this list is ready before onCreate reads
    // it, even though it is declared below.
    private val shareItems: List<ShareItem> = listOf(ShareItem(SHARE_MEDIA.SINA, "新浪微博", R.drawable.ic_share_weibo),
            ShareItem(SHARE_MEDIA.QQ, "QQ", R.drawable.ic_share_qq),
            ShareItem(SHARE_MEDIA.QZONE, "QQ空间", R.drawable.ic_share_qzone),
            ShareItem(SHARE_MEDIA.WEIXIN_CIRCLE, "微信朋友圈", R.drawable.ic_share_wechat_circle),
            ShareItem(SHARE_MEDIA.WEIXIN, "微信", R.drawable.ic_share_wechat)
    )

    private val shareContent: ShareHelper = ShareHelper("")
    private var callback: OnShareItemClickListener? = null
    fun showShare(title: String, content: String, url: String) {
        shareContent.setTitle(title)
        shareContent.setContent(content)
        shareContent.setUrl(url)
        // The callback is rebuilt on each call and reads the shared helper, so a tap always uses
        // the latest title, text and URL.
        callback = object : ShareDialog.OnShareItemClickListener {
            override fun onClick(item: ShareDialog.ShareItem) {
                shareContent.share(item.shareMedia, activity)
                this@ShareDialog.dismiss()
            }
        }
        show()
    }

    private fun dispatchItemClick(item: ShareDialog.ShareItem) {
        callback?.onClick(item)
    }

    interface OnShareItemClickListener {
        fun onClick(item: ShareDialog.ShareItem);
    }

    // Puts the dialog in a system-alert window and returns this so the call can be chained before
    // showShare; window must be non-null here.
    fun withOverlayWindow(): ShareDialog {
        window!!.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
        return this
    }
}
