/*
 * Reads the stored user token and phone from the "Setting" preferences on each call, returning
 * null when a key is absent.
 */
package com.teltaria.framework.session;

import com.teltaria.framework.base.FrameworkBase;
import com.teltaria.framework.prefs.PrefsManager;

public class UserSession extends FrameworkBase {

    public static String getUserToken() {
        return PrefsManager.getSettings().getString("user_token");
    }

    public static String getUserPhone() {
        return PrefsManager.getSettings().getString("user_phone");
    }
}
