package com.teltaria.framework.g;

import com.teltaria.framework.e.FrameworkBase;
import com.teltaria.framework.f.PrefsManager;

public class UserSession extends FrameworkBase {

    /**
     * Both read the "Setting" file and return null if the key was never stored.
     */
    public static String getUserToken() {
        return PrefsManager.getSettings().getString("user_token");
    }

    public static String getUserPhone() {
        return PrefsManager.getSettings().getString("user_phone");
    }
}
