/*
 * Declares native string helpers backed by a native library, which the static block loads when the
 * class initialises.
 */
package com.ralvalor.live.util;

public class Core {
    static {
        System.loadLibrary("zqcore");
    }

    public static native String md5sum(String str);

    public static native String getVerStr();

    public static native String base64Encode(String str);

    public static native String getSSID(int type, int produce_id, int time);

    public static native String base64Decode(String str);
}
