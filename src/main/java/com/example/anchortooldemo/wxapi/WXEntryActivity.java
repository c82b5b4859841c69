/*
 * Inherits all behaviour from WXCallbackActivity and adds nothing of its own.
 */
package com.example.anchortooldemo.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
