/*
 * Collects the parts of a shared page, then share() builds one Umeng ShareAction for the chosen
 * platform and answers each outcome with a short toast. The image url is fixed at construction,
 * while title, content and url may be set in any order before share(). Fields never set are passed
 * to the action as null.
 */
package com.teltaria.framework.common;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Shares one web page (title, content, url and an image) through Umeng's share API and tells the
 * user how it went.
 */
public class ShareHelper {
    private String imageUrl;
    private String title;
    private String content;
    private String url;

    public ShareHelper(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void share(SHARE_MEDIA media, final Activity activity) {
        // A null or empty image url means no image is attached, and the action carries text, title
        // and link only.
        UMImage image = TextUtils.isEmpty(imageUrl) ? null : new UMImage(activity, imageUrl);
        ShareAction action = new ShareAction(activity)
                .withText(content)
                .withTitle(title)
                .withTargetUrl(url)
                .setPlatform(media)
                .setCallback(new UMShareListener() {
                    // Each outcome shows its own toast on the activity that started the share,
                    // which the listener captures for that reason.
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        Toast.makeText(activity, "分享已取消", Toast.LENGTH_SHORT).show();
                    }
                });
        if (image != null) {
            action.withMedia(image);
        }
        action.share();
    }
}
