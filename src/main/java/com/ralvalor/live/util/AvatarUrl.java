/*
 * Builds an avatar image URL for a user id and a size, or returns an empty string when either is
 * empty. The path nests under characters 0-1 and then 2-4 of Core.md5sum(uid), then ends in
 * uid_size.
 */
package com.ralvalor.live.util;

import android.text.TextUtils;

public class AvatarUrl {
    public static String buildAvatarUrl(String size, String uid) {
        if (TextUtils.isEmpty(size) || TextUtils.isEmpty(uid))
            return "";
        String md5 = Core.md5sum(uid);
        StringBuilder avatarUrl = new StringBuilder().append("http://pic.cdn.example/avatar/");
        avatarUrl.append(md5.substring(0, 2))
                .append("/").append(md5.substring(2, 5))
                .append("/").append(uid);
        avatarUrl.append("_").append(size).append(".jpg-medium");
        return avatarUrl.toString();
    }
}
