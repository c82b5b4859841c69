/*
 * Stand-in for PersistentCookieJar's interface (its artifact is not served here): a cookie jar
 * that can drop its session cookies or all of them.
 */
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {
    void clearSession();

    void clear();
}
