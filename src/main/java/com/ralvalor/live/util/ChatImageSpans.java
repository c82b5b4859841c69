package com.ralvalor.live.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.span.DraweeSpanStringBuilder;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.widget.text.span.BetterImageSpan;
import com.teltaria.framework.common.DisplayUtil;
import com.teltaria.framework.common.FileUtils;
import com.ralvalor.live.R;
import com.ralvalor.live.bean.Emot;
import com.ralvalor.live.bean.Emot_;
import com.ralvalor.live.bean.FansMedal;
import com.ralvalor.live.bean.FansMedal_;
import com.ralvalor.live.bean.Medal;
import com.ralvalor.live.bean.Medal_;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.objectbox.Box;

public class ChatImageSpans {
    /**
     * These boxes are fetched once, from ObjectBoxHolder's store, when the class is first
     * initialised, and are then shared by every call.
     */
    private static final Box<FansMedal> fansMedalBox = ObjectBoxHolder.getBoxStore().boxFor(FansMedal.class);
    private static final Box<Emot> emotBox = ObjectBoxHolder.getBoxStore().boxFor(Emot.class);
    /**
     * Matches "[name]" or "[digits#name]": group 2 holds the package digits, or null when there is
     * no prefix, and group 3 is the name, which cannot contain ']'. For example, "[12#wave]" gives
     * package "12" and name "wave".
     */
    private static final Pattern emotPattern = Pattern.compile("\\[((\\d+)#)?([^\\]]+)\\]");

    /**
     * 追加守护等级图标
     *
     * @param guard   守护等级
     */
    public static void appendGuardIcon(DraweeSpanStringBuilder builder, Context context, int guard) {
        int iconRes = GuardIcons.getGuardIconRes(guard);
        // The '#' is only a placeholder that the image span draws over, so it must be appended
        // right before setImageSpan, which targets builder.length() - 1.
        builder.append("#");
        // Fixed 18x18 dp, centred; emoticons are aligned to the bottom instead.
        builder.setImageSpan(context,
                GenericDraweeHierarchyBuilder.newInstance(context.getResources())
                        .build(),
                Fresco.newDraweeControllerBuilder()
                        .setUri("res:///" + iconRes)
                        .build(),
                builder.length() - 1,
                DisplayUtil.dpToPx(18.0F),
                DisplayUtil.dpToPx(18.0F),
                false,
                BetterImageSpan.ALIGN_CENTER);
        // The space keeps this badge apart from the next badge or the name.
        builder.append(" ");
    }

    /**
     * 追加超级等级勋章
     *
     * @param pos     等级类型
     * @param slevel  等级
     */
    public static void appendSuperLevelMedal(DraweeSpanStringBuilder builder, Context context, int pos, int slevel) {
        // 8 和 9 使用固定的勋章等级
        if (pos == 8) {
            slevel = 36;
        } else if (pos == 9) {
            slevel = 37;
        }
        // The drawable is found by name. For example, pos 3 with slevel 12 gives
        // ic_chat_list_slevel_medal_12, while pos 8 always gives _36. getIdentifier yields 0 when
        // no drawable has that name.
        int res = context.getResources().getIdentifier("ic_chat_list_slevel_medal_" + slevel, "drawable", context.getPackageName());
        builder.append("#");
        // Both width and height are fixed here (38 by 14 dp) with resizing off, so the medal keeps
        // this wide shape whatever the bitmap is.
        builder.setImageSpan(context,
                GenericDraweeHierarchyBuilder.newInstance(context.getResources())
                        .build(),
                Fresco.newDraweeControllerBuilder()
                        .setUri("res:///" + res)
                        .build(),
                builder.length() - 1,
                DisplayUtil.dpToPx(38.0F),
                DisplayUtil.dpToPx(14.0F),
                false,
                BetterImageSpan.ALIGN_CENTER);
        builder.append(" ");
    }

    /**
     * 追加房管等级
     *
     * @param permission 权限等级
     * @param slevelpower 房管等级
     */
    public static void appendAdminIcon(DraweeSpanStringBuilder builder, Context context, int permission, int slevelpower) {
        // Stays 0 for any permission other than 10, 20, 30 or 40, unless the slevelpower switch
        // below sets it.
        int iconRes = 0;
        switch (permission) {
            case 10:
            case 20:
                iconRes = R.drawable.ic_chat_list_admin_room;
                break;
            case 30:
                iconRes = R.drawable.ic_chat_list_admin_anchor;
                break;
            case 40:
                iconRes = R.drawable.ic_chat_list_admin_super;
                break;
        }
        // The small admin icon overrides only for permission 20 or below, including 0. For
        // example, permission 20 with slevelpower 3 shows small_3, while permission 30 with
        // slevelpower 3 keeps the anchor icon; an slevelpower above 5 changes nothing.
        if (slevelpower > 0 && permission <= 20) {
            switch (slevelpower) {
                case 1:
                    iconRes = R.drawable.ic_chat_list_admin_small_1;
                    break;
                case 2:
                    iconRes = R.drawable.ic_chat_list_admin_small_2;
                    break;
                case 3:
                    iconRes = R.drawable.ic_chat_list_admin_small_3;
                    break;
                case 4:
                    iconRes = R.drawable.ic_chat_list_admin_small_4;
                    break;
                case 5:
                    iconRes = R.drawable.ic_chat_list_admin_small_5;
                    break;
            }
        }
        builder.append("#");
        // A width of -1 with resizing on lets the span take its width from the loaded image at the
        // fixed 14 dp height.
        builder.setImageSpan(context,
                GenericDraweeHierarchyBuilder.newInstance(context.getResources())
                        .build(),
                Fresco.newDraweeControllerBuilder()
                        .setUri("res:///" + iconRes)
                        .build(),
                builder.length() - 1,
                -1,
                DisplayUtil.dpToPx(14.0F),
                true,
                BetterImageSpan.ALIGN_CENTER);
        builder.append(" ");
    }

    /**
     * fms has the form "roomId-title-level". It is used only when it splits into exactly three
     * parts, the level is an integer not below 0 and the room id is all digits; otherwise the
     * current room's medal and fans title apply.
     */
    public static void appendFansMedal(DraweeSpanStringBuilder builder,
                                       Context context,
                                       String fms,
                                       int level,
                                       int roomID, String fansTitle) {
        // Set to true only when uri is a stored medal's app icon rather than a bundled drawable;
        // the postprocessor receives this flag.
        boolean isCustom = false;
        int tempLevel = 1;
        String tempRoomId = null;
        String tempTitle = null;
        if (!TextUtils.isEmpty(fms)) {
            // For example, "123-Lion-7" splits into room "123", title "Lion" and level 7, while
            // "123--7" yields an empty title, which later skips both fms branches.
            String[] parts = fms.split("-");
            if (parts.length != 3) {
                // fms format error.
            } else {
                // A third part that isn't an integer counts as a negative level. A title containing
                // "-" gives more than three parts and is ignored.
                try {
                    tempLevel = Integer.valueOf(parts[2]);
                } catch (NumberFormatException e) {
                    tempLevel = -1;
                }
                // With a negative or unparsable level, the room id and title stay null, so only
                // the two current-room branches can apply.
                if (tempLevel >= 0) {
                    tempRoomId = parts[0];
                    tempTitle = parts[1];
                }
            }
        }

        FansMedal fanMedal = null;
        // The query runs only for an all-digit room id and takes the first medal whose roomIds
        // property contains that id string.
        if (!TextUtils.isEmpty(tempRoomId) && TextUtils.isDigitsOnly(tempRoomId)) {
            fanMedal = fansMedalBox.query()
                    .contains(FansMedal_.roomIds, tempRoomId)
                    .build()
                    .findFirst();
        }

        // The current room's medal is queried on every call, even when an fms branch ends up being
        // used.
        FansMedal curRoomMedal = fansMedalBox.query()
                .contains(FansMedal_.roomIds, String.valueOf(roomID))
                .build()
                .findFirst();

        String uri;
        // Branch order: the stored medal for the fms room; then the bundled drawable for the fms
        // room (an all-digit one); then, for the current room, the bundled drawable if no medal is
        // stored, else its stored icon. Levels are capped at 30 (45 becomes 30), with no lower
        // bound.
        if (fanMedal != null && !TextUtils.isEmpty(tempTitle)) {
            // The fms branches use the fms level and room, not the arguments: "123-Lion-7" with
            // level 2 and room 500 gives level 7 and roomID 123.
            level = tempLevel <= LevelCropPostprocessor.MAX_LEVEL ? tempLevel : LevelCropPostprocessor.MAX_LEVEL;
            roomID = Integer.parseInt(tempRoomId);
            uri = fanMedal.getAppIcon();
            isCustom = true;
        } else if (!TextUtils.isEmpty(tempRoomId) && TextUtils.isDigitsOnly(tempRoomId) && !TextUtils.isEmpty(tempTitle)) {
            level = tempLevel <= LevelCropPostprocessor.MAX_LEVEL ? tempLevel : LevelCropPostprocessor.MAX_LEVEL;
            roomID = Integer.parseInt(tempRoomId);
            // For example, level 7 gives the drawable ic_chat_list_fans_medal_7, and the resulting
            // id is 0 if that drawable does not exist.
            uri = "res:///" + context.getResources().getIdentifier("ic_chat_list_fans_medal_" + level, "drawable", context.getPackageName());
        } else if (curRoomMedal == null) {
            level = level <= LevelCropPostprocessor.MAX_LEVEL ? level : LevelCropPostprocessor.MAX_LEVEL;
            uri = "res:///" + context.getResources().getIdentifier("ic_chat_list_fans_medal_" + level, "drawable", context.getPackageName());
            // Here any fms title is dropped in favour of the current room's fans title, which
            // happens, for example, when the fms room id is not all digits.
            tempTitle = fansTitle;
        } else {
            level = level <= LevelCropPostprocessor.MAX_LEVEL ? level : LevelCropPostprocessor.MAX_LEVEL;
            uri = curRoomMedal.getAppIcon();
            tempTitle = fansTitle;
            isCustom = true;
        }

        builder.append("#");
        // Both the LevelCropPostprocessor and the FanBadgeDrawableFactory receive the final capped
        // level, and the roomID chosen above (the fms room or the current room).
        builder.setImageSpan(context,
                GenericDraweeHierarchyBuilder
                        .newInstance(context.getResources())
                        .build(),
                Fresco.newDraweeControllerBuilder()
                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                                .setPostprocessor(new LevelCropPostprocessor(roomID,
                                        level,
                                        isCustom,
                                        context.getResources().getDisplayMetrics().density))
                                .build())
                        .setCustomDrawableFactory(new FanBadgeDrawableFactory(context.getResources(), level, tempTitle))
                        .build(),
                builder.length() - 1,
                -1,
                DisplayUtil.dpToPx(14.0F),
                true,
                BetterImageSpan.ALIGN_CENTER
        );
        builder.append(" ");
    }

    public static void appendVipIcon(DraweeSpanStringBuilder builder, Context context) {
        builder.append("#");
        builder.setImageSpan(context,
                GenericDraweeHierarchyBuilder.newInstance(context.getResources())
                        .build(),
                Fresco.newDraweeControllerBuilder()
                        .setUri("res:///" + R.drawable.ic_chat_list_vip)
                        .build(),
                builder.length() - 1,
                DisplayUtil.dpToPx(10.0F),
                DisplayUtil.dpToPx(10.0F),
                false,
                BetterImageSpan.ALIGN_CENTER);
        builder.append(" ");
    }

    /**
     * 追加身份勋章
     */
    public static void appendMedals(DraweeSpanStringBuilder builder, Context context, String medalStr) {
        // medalStr is a ";"-separated id list such as "3;7;12". Empty and non-digit entries are
        // skipped, and ids with no stored medal add no placeholder.
        if (TextUtils.isEmpty(medalStr))
            return;

        // This box is fetched on each call, unlike the static boxes above.
        Box<Medal> medalBox = ObjectBoxHolder.getBoxStore().boxFor(Medal.class);
        String[] medals = medalStr.split(";");
        for (String medalId : medals) {
            // For example, "3;;x;7" queries only ids 3 and 7. Each id is looked up separately, so
            // badges keep the order given in the list.
            if (!TextUtils.isEmpty(medalId) && TextUtils.isDigitsOnly(medalId)) {
                int id = Integer.parseInt(medalId);
                Medal medal = medalBox.query()
                        .equal(Medal_.medalId, id)
                        .build()
                        .findFirst();
                if (medal != null) {
                    builder.append("#");
                    // Autoplay makes animated medal pictures run; the height is 16 dp and the
                    // width follows the image.
                    builder.setImageSpan(context,
                            GenericDraweeHierarchyBuilder.newInstance(context.getResources())
                                    .build(),
                            Fresco.newDraweeControllerBuilder()
                                    .setUri(medal.getMobilePic())
                                    .setAutoPlayAnimations(true)
                                    .build(),
                            builder.length() - 1,
                            -1,
                            DisplayUtil.dpToPx(16.0F),
                            true,
                            BetterImageSpan.ALIGN_CENTER);
                    builder.append(" ");
                }
            }
        }
    }

    /**
     * 追加图片
     */
    public static void appendImage(DraweeSpanStringBuilder builder, Context context, String url) {
        // No trailing space is added, so callers append their own separator after the image if
        // they need one.
        builder.append("#");
        builder.setImageSpan(context,
                GenericDraweeHierarchyBuilder
                        .newInstance(context.getResources())
                        .build(),
                Fresco.newDraweeControllerBuilder()
                        .setUri(url)
                        .setAutoPlayAnimations(true)
                        .build(),
                builder.length() - 1,
                -1,
                DisplayUtil.dpToPx(22.0F),
                true,
                BetterImageSpan.ALIGN_CENTER
        );
    }

    public static void appendEmoticons(DraweeSpanStringBuilder builder, Context context, CharSequence content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // This is the builder offset where content starts, and it is needed because the matcher
        // positions are relative to content alone.
        int start = builder.length();
        // The content is appended with its own spans, such as a colour span, which stay under any
        // emoticon images.
        builder.append(content);
        Matcher matcher = emotPattern.matcher(content);
        while (matcher.find()) {
            // A code without a "digits#" prefix uses package 1, so "[smile]" is looked up as
            // package 1, name "smile".
            int packageID = 1;
            if (matcher.group(2) != null) {
                // A digit run too long for an int names no package, so the code stays text.
                try {
                    packageID = Integer.parseInt(matcher.group(2));
                } catch (NumberFormatException e) {
                    continue;
                }
            }
            String name = matcher.group(3);
            Emot emot = emotBox.query()
                    .equal(Emot_.packageId, packageID)
                    .equal(Emot_.name, name)
                    .build()
                    .findFirst();
            // An unknown code stays visible as plain text.
            if (emot == null) {
                continue;
            }
            // Emoticon files are read from one directory per package, emot/<packageID>; when
            // FileUtils.getDir returns null, the code stays as text.
            File path = FileUtils.getDir("emot" + File.separator + packageID);
            if (path == null) {
                continue;
            }
            GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder
                    .newInstance(context.getResources())
                    .build();
            // The GIF is tried before the PNG, and the first request that is available is the one
            // shown.
            ImageRequest[] requests = new ImageRequest[2];
            requests[0] = ImageRequest.fromUri(String.format(
                    "file://%s/%s.gif",
                    path.getAbsolutePath(),
                    emot.getFileName())
            );
            requests[1] = ImageRequest.fromUri(String.format(
                    "file://%s/%s.png",
                    path.getAbsolutePath(),
                    emot.getFileName())
            );
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setFirstAvailableImageRequests(requests)
                    .setAutoPlayAnimations(true)
                    .build();
            // The end index is inclusive, so the image replaces the whole code from '[' through
            // ']'. For example, with start 5 and content "hi[2#wave]", the match spans 2 to 10, so
            // the image covers builder indices 7 through 14.
            builder.setImageSpan(
                    context,
                    hierarchy,
                    controller,
                    start + matcher.start(),
                    start + matcher.end() - 1,
                    -1,
                    DisplayUtil.dpToPx(22.0F),
                    true,
                    BetterImageSpan.ALIGN_BOTTOM
            );
        }
    }
}
