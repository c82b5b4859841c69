/*
 * A full-screen popup of moderation actions on the sender of one chat message: make them a room
 * admin, block them permanently or for today, send them a notice, or close the popup. Each action
 * button checks the signed-in user's permission or slevel power from SessionManager against the
 * target's fields in chatInfo. If the check passes, the popup builds a JSON command and sends it
 * through the shared ChatConnection; if it fails, a toast is shown. Every button then dismisses
 * the popup. The notice path first opens an AlertDialog, and that dialog's send button posts the
 * chat message.
 */
package com.ralvalor.live.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltaria.framework.common.DisplayUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvalor.basic.SessionManager;
import com.ralvalor.live.R;
import com.ralvalor.live.bean.ChatInfo;
import com.ralvalor.live.util.ChatConnection;

public class BlockUserPopup extends PopupWindow {

    private ChatInfo chatInfo;

    public BlockUserPopup(Context context, final ChatInfo chatInfo) {
        // chatInfo must be assigned before initViews runs, because initViews reads fromname and
        // every click listener reads it later.
        this.chatInfo = chatInfo;
        View popView = LayoutInflater.from(context).inflate(R.layout.popupwindow_block, null, false);
        setContentView(popView);
        // Both dimensions are MATCH_PARENT, so the popup covers the whole window. Taps outside its
        // panel reach chatListLayout, which closes it.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(params.width);
        setHeight(params.height);
        setOutsideTouchable(true);
        setFocusable(true);
        setTouchable(true);
        initViews();
    }

    private void initViews() {
        final View view = getContentView();
        // If there is no content view there is nothing to wire, so the popup shows no buttons.
        if (view == null) {
            return;
        }
        final Context context = view.getContext();
        TextView dismissBtn = view.findViewById(R.id.zqm_block_pop_dismiss);
        TextView targetNameView = view.findViewById(R.id.zqm_block_target_name);
        targetNameView.setText(chatInfo.fromname);
        //设置管理员
        LinearLayout setAdmin = view.findViewById(R.id.zqm_set_admin);
        //永久封杀
        LinearLayout blockPermanent = view.findViewById(R.id.zqm_block_permanent);
        LinearLayout blockToday = view.findViewById(R.id.zqm_block_today);
        LinearLayout sendNotify = view.findViewById(R.id.zqm_send_notify);

        RelativeLayout chatListLayout = view.findViewById(R.id.zqm_chat_list_pop);

        // Below permission 30 the admin and permanent-block rows are hidden. The click handlers
        // still check permission again, because the session value is read live.
        if (SessionManager.getInstance().getUserInfo().getPermission() < 30) {
            setAdmin.setVisibility(View.GONE);
            blockPermanent.setVisibility(View.GONE);
        }

        setAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionManager.getInstance().getUserInfo().getPermission() >= 30) {
                    setAdmin();
                } else {
                    Toast.makeText(context, "您没有权限对此用户进行设置房管操作", Toast.LENGTH_SHORT).show();
                }
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        blockPermanent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowed at permission 40 for any target. At exactly 30 it is allowed only when
                // the target's guard % 8 is at most 1 and pos is at most 2. For example, with
                // permission 30 and pos 2, guard 9 passes (9 % 8 = 1) and guard 10 fails. Any
                // other permission gets the toast.
                if (SessionManager.getInstance().getUserInfo().getPermission() == 40 || (SessionManager.getInstance().getUserInfo().getPermission() == 30 && (chatInfo.guard % 8) <= 1 && chatInfo.pos <= 2)) {
                    blockUser(true);
                } else {
                    Toast.makeText(context, "您没有权限对此用户进行禁言操作", Toast.LENGTH_SHORT).show();
                }
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        blockToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowed at permission 40, or at permission 10 or above when guard % 8 is at most
                // 1 and pos is at most 2. It is also allowed at slevel power 1 to 5 when guard % 8
                // is at most 1 and the target's slevel is within 13, 15, 17, 19 or 21
                // respectively. For example, slevel power 3 passes a target at slevel 17 with
                // guard 0, but fails one at slevel 18.
                if (SessionManager.getInstance().getUserInfo().getPermission() == 40
                        || (SessionManager.getInstance().getUserInfo().getPermission() >= 10 && ((chatInfo.guard % 8) <= 1 && chatInfo.pos <= 2))
                        || (SessionManager.getInstance().getUserInfo().getSlevelPower() == 5 && (chatInfo.guard % 8) <= 1 && chatInfo.slevel <= 21)
                        || (SessionManager.getInstance().getUserInfo().getSlevelPower() == 4 && (chatInfo.guard % 8) <= 1 && chatInfo.slevel <= 19)
                        || (SessionManager.getInstance().getUserInfo().getSlevelPower() == 3 && (chatInfo.guard % 8) <= 1 && chatInfo.slevel <= 17)
                        || (SessionManager.getInstance().getUserInfo().getSlevelPower() == 2 && (chatInfo.guard % 8) <= 1 && chatInfo.slevel <= 15)
                        || (SessionManager.getInstance().getUserInfo().getSlevelPower() == 1 && (chatInfo.guard % 8) <= 1 && chatInfo.slevel <= 13)) {
                    blockUser(false);
                } else {
                    Toast.makeText(context, "您没有权限对此用户进行禁言操作", Toast.LENGTH_SHORT).show();
                }
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        //发送通告
        sendNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built from the content view's context before dismiss runs, so it
                // still opens after the popup closes.
                showNotifyDialog();
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        chatListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Wraps a single-line EditText, capped at 140 characters, in a FrameLayout with 12dp side
     * margins. Send passes the text to sendChatMessage even when it is empty, and Cancel only
     * closes the dialog.
     */
    private void showNotifyDialog() {
        final View view = getContentView();
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        final EditText input = new EditText(context);
        input.setHint(R.string.block_notify_hint);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        input.setLines(1);

        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = DisplayUtil.dpToPx(12.0F);
        params.rightMargin = params.leftMargin;
        frameLayout.addView(input, params);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.block_notify_title);
        builder.setView(frameLayout);
        builder.setPositiveButton(R.string.block_send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendChatMessage(input.getText().toString());
            }
        });
        builder.setNegativeButton(R.string.base_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void setAdmin() {
        // Stops when the target uid is 0, so no command is sent.
        if (chatInfo.fromuid == 0) {
            return;
        }
        JsonObject sendObject = new JsonObject();
        sendObject.addProperty("cmdid", "setadminreqbyuid");
        sendObject.addProperty("action", 1);//1表示设置
        sendObject.addProperty("type", 10);//房间管理员的type为10
        sendObject.addProperty("uid", chatInfo.fromuid);
        ChatConnection.getInstance().send(sendObject);
    }

    /**
     * Type 2 means a permanent block and type 1 a block for today. The command also carries the
     * target's ip, name and the content of the message that opened the popup.
     */
    private void blockUser(boolean shutupForever) {
        if (chatInfo.fromuid == 0) {
            return;
        }
        JsonObject sendObject = new JsonObject();
        sendObject.addProperty("cmdid", "blockuser");
        sendObject.addProperty("type", shutupForever ? 2 : 1);
        sendObject.addProperty("action", 1);
        sendObject.addProperty("uid", chatInfo.fromuid);
        sendObject.addProperty("ip", chatInfo.ip);
        sendObject.addProperty("name", chatInfo.fromname);
        sendObject.addProperty("msg", chatInfo.content);
        ChatConnection.getInstance().send(sendObject);
    }

    private void sendChatMessage(String content) {
        // Unlike the other senders, this one checks fromid rather than fromuid, and it addresses
        // the message with toid set to fromid.
        if (chatInfo.fromid == 0) {
            return;
        }
        JsonObject sendObject = new JsonObject();
        // The style array holds a single object that sets the message color.
        JsonArray jsonArray = new JsonArray();
        JsonObject styleObject = new JsonObject();
        styleObject.addProperty("color", "#c918c3");
        jsonArray.add(styleObject);
        sendObject.addProperty("cmdid", "chatmessage");
        sendObject.addProperty("toid", chatInfo.fromid);
        sendObject.addProperty("extra", "Android");
        sendObject.addProperty("content", content);
        sendObject.add("style", jsonArray);
        ChatConnection.getInstance().send(sendObject);
    }
}
