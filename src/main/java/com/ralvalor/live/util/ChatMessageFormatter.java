/*
 * Turns one ChatInfo into a styled DraweeSpanStringBuilder for the chat list, choosing a layout by
 * cmdid, which is compared case-insensitively. Text pieces take their colours from a ColorScheme,
 * and badges and images come from ChatImageSpans, appended in the order they are displayed.
 * roomInfo supplies the room id and fans title used for fan medals. SessionManager's current user
 * provides the host nickname in login greetings and, through DefaultColorScheme, marks the user's
 * own messages.
 */
package com.ralvalor.live.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.facebook.drawee.span.DraweeSpanStringBuilder;
import com.ralvalor.basic.SessionManager;
import com.ralvalor.live.R;
import com.ralvalor.live.bean.ChatInfo;
import com.ralvalor.live.bean.LiveRoomInfo;

public class ChatMessageFormatter {
    private Context context;
    private ColorScheme defaultColors;
    /**
     * Set only in the constructor, to the default scheme; every colour lookup in format goes
     * through this field.
     */
    private ColorScheme colors;
    private LiveRoomInfo roomInfo;

    public ChatMessageFormatter(Context context, LiveRoomInfo roomInfo) {
        this.context = context;
        this.roomInfo = roomInfo;
        this.defaultColors = new DefaultColorScheme(context);
        this.colors = defaultColors;
    }

    public DraweeSpanStringBuilder format(ChatInfo chatInfo) {
        // Each branch appends to this empty builder; a cmdid with no matching branch falls through
        // to the general chat layout at the end.
        DraweeSpanStringBuilder builder = new DraweeSpanStringBuilder("");
        // An entry notice shows guard, medals, super level and fan medal, then the name and VIP
        // mark; unlike the general layout, it has no admin icon.
        if (chatInfo.cmdid.equalsIgnoreCase("notefanslevel")) {
            builder.append("欢迎 ");
            if (chatInfo.guard > 0) {
                ChatImageSpans.appendGuardIcon(builder, context, chatInfo.guard);
            }
            if (!TextUtils.isEmpty(chatInfo.ams)) {
                ChatImageSpans.appendMedals(builder, context, chatInfo.ams);
            }
            if (chatInfo.pos > 0) {
                ChatImageSpans.appendSuperLevelMedal(builder, context, chatInfo.pos, chatInfo.slevel);
            }
            // A fan medal is added when a level is set or fms is present, so appendFansMedal can
            // receive level 0 together with an fms string.
            if (chatInfo.level > 0 || !TextUtils.isEmpty(chatInfo.fms)) {
                ChatImageSpans.appendFansMedal(builder, context, chatInfo.fms, chatInfo.level, roomInfo.getRoomID(), roomInfo.getFansTitle());
            }
            builder.append(colorText(chatInfo.fromname, colors.getTextColor(chatInfo)));
            if (chatInfo.vlevel != 0) {
                ChatImageSpans.appendVipIcon(builder, context);
            }
            builder.append(" 进入直播间");
        } else if (chatInfo.cmdid.equalsIgnoreCase("loginresp")) {
            // The host name in this greeting comes from SessionManager's current user, not from
            // roomInfo.
            builder.append(colorText("亲爱的" + chatInfo.fromname + "，欢迎来到" + SessionManager.getInstance().getUserInfo().getNickname() + "的直播间", colors.getTextColor(chatInfo)));
        } else if (chatInfo.cmdid.equalsIgnoreCase("chatState")) {
            // chatState, notetips and signmsg all show only tips, in the scheme's text colour.
            builder.append(colorText(chatInfo.tips, colors.getTextColor(chatInfo)));
        } else if (chatInfo.cmdid.equalsIgnoreCase("notetips")) {
            builder.append(colorText(chatInfo.tips, colors.getTextColor(chatInfo)));
        } else if (chatInfo.cmdid.equalsIgnoreCase("signmsg")) {
            builder.append(colorText(chatInfo.tips, colors.getTextColor(chatInfo)));
        } else if (chatInfo.cmdid.equalsIgnoreCase("blockusernotify")) {
            // msg is a template holding "[blockname]" (11 characters) and "[operatename]" (13
            // characters); the two names replace these placeholders with highlighted text.
            int posOfBlockName = chatInfo.msg.indexOf("[blockname]");
            int posOfOperateName = chatInfo.msg.indexOf("[operatename]");
            // For action 1, [blockname] must come before [operatename], or the substring bounds
            // can be invalid and throw. Any text before [blockname] is not shown.
            if (chatInfo.action == 1) {
                builder.append(colorText(chatInfo.blockname, colors.getHighlightColor(chatInfo))).append(" ")
                        .append(chatInfo.msg.substring(posOfBlockName + "[blockname]".length(), posOfOperateName)).append(" ");
                builder.append(colorText(chatInfo.operatename, colors.getHighlightColor(chatInfo))).append(" ")
                        .append(chatInfo.msg.substring(posOfOperateName + "[operatename]".length(), chatInfo.msg.length()));
            } else if (chatInfo.action == 0) {
                // For action 0, [operatename] must come first, and the text before it is kept.
                // Actions other than 0 and 1 append nothing.
                builder.append(chatInfo.msg.substring(0, posOfOperateName)).append(" ");
                builder.append(colorText(chatInfo.operatename, colors.getHighlightColor(chatInfo))).append(" ")
                        .append(chatInfo.msg.substring(posOfOperateName + "[operatename]".length(), posOfBlockName)).append(" ");
                builder.append(colorText(chatInfo.blockname, colors.getHighlightColor(chatInfo))).append(" ")
                        .append(chatInfo.msg.substring(posOfBlockName + "[blockname]".length(), chatInfo.msg.length()));
            }
        } else if (chatInfo.cmdid.equalsIgnoreCase("Car.Display")) {
            builder.append(colorText(chatInfo.fromname, colors.getHighlightColor(chatInfo))).append(" ")
                    .append(chatInfo.carAction).append(" ")
                    .append(colorText(chatInfo.carName, colors.getHighlightColor(chatInfo)))
                    .append(" 进入直播间 ");
            // The car image comes last, after the fixed suffix and its space.
            ChatImageSpans.appendImage(builder, context, chatInfo.carImg);
        } else if (chatInfo.cmdid.equalsIgnoreCase("timegiftbro")) {
            // The whole gift line is one highlighted run: name, fixed phrase, cnt, unit and gname
            // are joined with no spaces.
            builder.append(colorText(chatInfo.fromname + "送给主播" + chatInfo.cnt + chatInfo.unit + chatInfo.gname, colors.getHighlightColor(chatInfo)));
        } else {
            if (chatInfo.guard > 0) {
                ChatImageSpans.appendGuardIcon(builder, context, chatInfo.guard);
            }
            if (!TextUtils.isEmpty(chatInfo.ams)) {
                ChatImageSpans.appendMedals(builder, context, chatInfo.ams);
            }
            if (chatInfo.pos > 0) {
                ChatImageSpans.appendSuperLevelMedal(builder, context, chatInfo.pos, chatInfo.slevel);
            }
            // The admin icon is added for any permission above 1 or any positive slevelpower.
            if (chatInfo.permission > 1 || chatInfo.slevelpower > 0) {
                ChatImageSpans.appendAdminIcon(builder, context, chatInfo.permission, chatInfo.slevelpower);
            }
            if (chatInfo.level > 0 || !TextUtils.isEmpty(chatInfo.fms)) {
                ChatImageSpans.appendFansMedal(builder, context, chatInfo.fms, chatInfo.level, roomInfo.getRoomID(), roomInfo.getFansTitle());
            }
            // A permission of 40 has already added the admin icon above, since 40 is greater than
            // 1. clear() drops every badge, and re-adding the icon leaves that icon alone in front
            // of the name.
            if (chatInfo.permission == 40) {
                // 权限为 40 时只保留房管图标
                builder.clear();
                ChatImageSpans.appendAdminIcon(builder, context, chatInfo.permission, chatInfo.slevelpower);
            }
            String name = chatInfo.fromname;
            // The same colour is reused for the colon that follows the name in chat messages.
            int nameColor = colors.getSenderColor(chatInfo);
            builder.append(colorText(name, nameColor));
            if (chatInfo.vlevel != 0) {
                ChatImageSpans.appendVipIcon(builder, context);
            }

            if (chatInfo.cmdid.equalsIgnoreCase("chatmessage") || chatInfo.cmdid.equalsIgnoreCase("thirdchatmsg")) {
                builder.append(colorText("：", nameColor));
                // The content is coloured before emoticon parsing, so the images sit on coloured
                // text. Empty content adds nothing after the colon.
                ChatImageSpans.appendEmoticons(builder, context, colorText(chatInfo.content, colors.getContentColor(chatInfo)));
            } else if (chatInfo.cmdid.equalsIgnoreCase("Gift.Display")) {
                // For any other cmdid, only the badges, the name and the VIP mark are shown.
                appendGift(builder, chatInfo);
            }
        }
        return builder;
    }

    private SpannableStringBuilder colorText(String text, int color) {
        return colorSequence(text, color);
    }

    private SpannableStringBuilder colorSequence(CharSequence sequence, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Null or empty input gives an empty builder with no span, so appending it adds nothing.
        if (sequence == null || sequence.equals("")) {
            return builder;
        }
        builder.append(sequence);
        // The colour span covers the whole text and, being exclusive at both ends, does not spread
        // to text appended later.
        builder.setSpan(new ForegroundColorSpan(color), 0, sequence.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private void appendGift(DraweeSpanStringBuilder builder, ChatInfo chatInfo) {
        // Type 2 differs only in its leading phrase; the gift name, icon and combo handling are
        // the same in both branches.
        if (chatInfo.type == 2) {
            builder.append("触发了弹幕送礼，旗娘替他送给主播")
                    .append(chatInfo.giftname).append(" ");
            ForegroundColorSpan giftNameColor = new ForegroundColorSpan(colors.getGiftColor(chatInfo));
            // The span covers the gift name and its trailing space: for "Rose", it is the last 5
            // characters.
            builder.setSpan(giftNameColor, builder.length() - (chatInfo.giftname.length() + 1), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ChatImageSpans.appendImage(builder, context, chatInfo.icon);

            // Any combo other than 1, including 0 or a negative value, is shown.
            if (chatInfo.combo != 1) {
                ForegroundColorSpan comboColor = new ForegroundColorSpan(colors.getHighlightColor(chatInfo));
                builder.append(" ").append(String.valueOf(chatInfo.combo)).append("连击");
                // The span covers the digits plus the two-character suffix but not the leading
                // space: combo 12 colours the last 4 characters.
                builder.setSpan(comboColor, builder.length() - (Integer.toString(chatInfo.combo).length() + 2), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            builder.append("给主播送出").append(chatInfo.giftname).append(" ");
            ForegroundColorSpan giftNameColor = new ForegroundColorSpan(colors.getGiftColor(chatInfo));
            builder.setSpan(giftNameColor, builder.length() - (chatInfo.giftname.length() + 1), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ChatImageSpans.appendImage(builder, context, chatInfo.icon);

            if (chatInfo.combo != 1) {
                ForegroundColorSpan comboColor = new ForegroundColorSpan(colors.getHighlightColor(chatInfo));
                builder.append(" ").append(String.valueOf(chatInfo.combo)).append("连击");
                builder.setSpan(comboColor, builder.length() - (Integer.toString(chatInfo.combo).length() + 2), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Reads four colours from resources once, at construction. Highlight and gift text share the
     * alert colour, and general text uses the accent colour.
     */
    public static class DefaultColorScheme implements ColorScheme {
        private int mainColor;
        private int accentColor;
        private int whiteColor;
        private int alertColor;

        DefaultColorScheme(Context context) {
            mainColor = context.getResources().getColor(R.color.lv_A_main_color);
            accentColor = context.getResources().getColor(R.color.lv_F_color_special_situation);
            whiteColor = context.getResources().getColor(R.color.lv_G_pure_white);
            alertColor = context.getResources().getColor(R.color.lv_H_color_special_situation_2);
        }

        @Override
        public int getHighlightColor(ChatInfo chatInfo) {
            return alertColor;
        }

        @Override
        public int getTextColor(ChatInfo chatInfo) {
            return accentColor;
        }

        @Override
        public int getSenderColor(ChatInfo chatInfo) {
            // The checks run in order: gift lines take the alert colour, then the user's own
            // messages take the main colour, then staff (permission above 1 or any slevelpower)
            // take the accent colour, and everyone else takes the alert colour.
            if (chatInfo.cmdid.equalsIgnoreCase("Gift.Display")) {
                return alertColor;
            }
            if (chatInfo.fromuid == SessionManager.getInstance().getUserInfo().getUid()) {
                return mainColor;
            } else if (chatInfo.permission > 1 || chatInfo.slevelpower > 0) {
                return accentColor;
            }
            return alertColor;
        }

        @Override
        public int getContentColor(ChatInfo chatInfo) {
            // The same own/staff test as for the sender, but other users' content is white instead
            // of the alert colour.
            return chatInfo.fromuid == SessionManager.getInstance().getUserInfo().getUid() ?
                    mainColor :
                    (chatInfo.permission > 1 || chatInfo.slevelpower > 0) ? accentColor : whiteColor;
        }

        @Override
        public int getGiftColor(ChatInfo chatInfo) {
            return alertColor;
        }
    }

    /**
     * Every method receives the message, so a scheme can vary a colour per message; the default
     * scheme uses it only for sender and content colours.
     */
    public interface ColorScheme {
        int getHighlightColor(ChatInfo chatInfo);

        int getTextColor(ChatInfo chatInfo);

        int getSenderColor(ChatInfo chatInfo);

        int getContentColor(ChatInfo chatInfo);

        int getGiftColor(ChatInfo chatInfo);
    }
}
