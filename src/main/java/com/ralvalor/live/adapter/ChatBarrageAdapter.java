/*
 * Renders chat barrage lines as rich text built by ChatMessageFormatter, one text view per row.
 * initHolder styles each text view and, when clickable, makes this adapter its click listener.
 * onBindHolder formats the item and stores the row position in the view's tag. onClick reads that
 * tag back to find the message, and it may open a block-user popup for the sender. It does this
 * only for chat and gift commands, never for the viewer's own messages, and only for viewers with
 * enough rights.
 */
package com.ralvalor.live.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.facebook.drawee.span.DraweeSpanStringBuilder;
import com.facebook.drawee.span.SimpleDraweeSpanTextView;
import com.ralvalor.basic.SessionManager;
import com.ralvalor.basic.adapter.HeaderFooterAdapter.BaseViewHolder;
import com.ralvalor.basic.adapter.SingleTypeAdapter;
import com.ralvalor.live.R;
import com.ralvalor.live.bean.ChatInfo;
import com.ralvalor.live.bean.LiveRoomInfo;
import com.ralvalor.live.util.ChatMessageFormatter;
import com.ralvalor.live.widgets.BlockUserPopup;

import java.util.List;

public class ChatBarrageAdapter extends SingleTypeAdapter<ChatInfo> implements
        View.OnClickListener {

    /**
     * clickable, bgRes and textColor are only read in initHolder. Set them before holders are
     * created, or only later holders will see the change.
     */
    private boolean clickable = true;
    private ChatMessageFormatter spanFactory;

    private int bgRes;
    private int textColor;

    public ChatBarrageAdapter(Context context, LiveRoomInfo roomInfo) {
        // Starts with no item list, and the cast picks the List constructor overload.
        super((List<ChatInfo>) null);
        spanFactory = new ChatMessageFormatter(context, roomInfo);

        bgRes = R.drawable.bg_chat_barrage;
        textColor = context.getResources().getColor(R.color.lv_G_pure_white);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_chat_barrage;
    }

    /**
     * Only affects holders initialised after this call.
     */
    public void setBackgroundRes(int bgRes) {
        this.bgRes = bgRes;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    protected void initHolder(final BaseViewHolder holder) {
        SimpleDraweeSpanTextView textView = holder.findView(R.id.tv_chat_content);
        textView.setBackgroundResource(bgRes);
        textView.setTextColor(textColor);
        if (clickable) {
            textView.setOnClickListener(this);
        }
    }

    @Override
    protected void onBindHolder(BaseViewHolder holder, int position) {
        ChatInfo chatInfo = getItem(position);
        if (chatInfo == null) {
            return;
        }

        final SimpleDraweeSpanTextView textView = holder.findView(R.id.tv_chat_content);
        DraweeSpanStringBuilder spanBuilder = spanFactory.format(chatInfo);
        // Re-setting the builder whenever a drawee span changes lets the text view pick up spans
        // whose content changed after the first bind.
        spanBuilder.setDraweeSpanChangedListener(new DraweeSpanStringBuilder.DraweeSpanChangedListener() {

            @Override
            public void onDraweeSpanChanged(DraweeSpanStringBuilder draweeSpanStringBuilder) {
                textView.setDraweeSpanStringBuilder(draweeSpanStringBuilder);
            }
        });
        textView.setDraweeSpanStringBuilder(spanBuilder);
        // onClick uses this tag to find the message, so it must match the position last bound to
        // this view.
        textView.setTag(position);
    }

    @Override
    public void onClick(View v) {
        ChatInfo chatInfo = getItem((int) v.getTag());
        if (chatInfo == null) {
            return;
        }
        // Only these three command ids can open the popup, and taps on any other message type are
        // ignored.
        if (chatInfo.cmdid.equalsIgnoreCase("chatmessage") ||
                chatInfo.cmdid.equalsIgnoreCase("thirdchatmsg") ||
                // 礼物弹幕
                chatInfo.cmdid.equalsIgnoreCase("Gift.Display")) {
            int uid = 0;
            // fromuid is used when non-zero, and otherwise the string uid is parsed. For example,
            // fromuid 0 with uid "123" gives 123.
            if (chatInfo.fromuid != 0) {
                uid = chatInfo.fromuid;
            } else {
                uid = Integer.parseInt(chatInfo.uid);
            }
            // Tapping one's own message does nothing.
            if (SessionManager.getInstance().getUserInfo().getUid() == uid) {
                return;
            }

            // Either a permission above 1 or a slevel power above 0 is needed. A viewer with
            // permission 1 and power 0 gets no popup.
            if (SessionManager.getInstance().getUserInfo().getPermission() > 1 ||
                    SessionManager.getInstance().getUserInfo().getSlevelPower() > 0) {
                showActionPopup(v, chatInfo);
            }
        }
    }

    public ChatMessageFormatter getSpanFactory() {
        return spanFactory;
    }

    private void showActionPopup(View v, ChatInfo chatInfo) {
        BlockUserPopup popup = new BlockUserPopup(v.getContext(), chatInfo);
        // The popup is given v as its parent, with bottom gravity and no x or y offset.
        popup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }
}
