/*
 * Stand-in for the Geetest captcha SDK (not served here): the settings of one captcha flow.
 */
package com.geetest.sdk;

public class GT3ConfigBean {
    private GT3Listener listener;

    public void setListener(GT3Listener listener) {
        this.listener = listener;
    }

    public GT3Listener getListener() {
        return listener;
    }
}
