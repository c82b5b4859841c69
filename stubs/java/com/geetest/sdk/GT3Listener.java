/*
 * Stand-in for the Geetest captcha SDK (not served here): the flow's callbacks.
 */
package com.geetest.sdk;

public abstract class GT3Listener {
    /** The user passed the captcha; result is JSON with geetest_challenge, geetest_validate, geetest_seccode. */
    public abstract void onDialogResult(String result);

    /** The flow failed (no network, captcha service refused). */
    public abstract void onFailed(String error);

    /** The user closed the captcha dialog. */
    public abstract void onClosed(int num);
}
