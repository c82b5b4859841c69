/*
 * Holds process-wide settings as static fields: version data filled by loadAppInfo, the
 * dialing-code table used for area choice, a per-process random id, and a fixed string-to-number
 * code map. Call loadAppInfo early, because until then versionName is "0" and versionCode and
 * sdkVersion are 0.
 */
package com.ralvalor.basic.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.ralvalor.basic.bean.Area;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AppConfig {

    public static String versionName = "0";
    public static int versionCode = 0;
    public static int sdkVersion = 0;

    /** The active connection as BasicBusinessActivity last saw it: 0 wifi, 1 2G/3G/4G, -1 other. */
    public static int connectionType = 0;

    /**
     * Dialing code and display name pairs in display order; "+1" occurs twice with different
     * names, so the code alone does not identify an entry.
     */
    public final static Area[] areas = new Area[]{
            new Area("+86", "中国"), new Area("+852", "香港"),
            new Area("+853", "澳门"), new Area("+886", "台湾"),
            new Area("+61", "澳大利亚"), new Area("+1", "加拿大"),
            new Area("+33", "法国"), new Area("+49", "德国"),
            new Area("+39", "意大利"), new Area("+81", "日本"),
            new Area("+82", "韩国"), new Area("+60", "马来西亚"),
            new Area("+64", "新西兰"), new Area("+31", "荷兰"),
            new Area("+7", "俄罗斯"), new Area("+65", "新加坡"),
            new Area("+66", "泰国"), new Area("+44", "英国"),
            new Area("+1", "美国"), new Area("+84", "越南"),
            new Area("+351", "葡萄牙")
    };
    /**
     * nextInt(12) yields 0 to 11, so the id falls in 9701 to 9712; it is chosen once when the
     * class loads and stays fixed for the process.
     */
    public static final int randomId = 9701 + new Random().nextInt(12);

    @SuppressWarnings("serial")
    public static final Map<String, Integer> codes = new HashMap<String, Integer>() {{
        put("yfrtmp", 171);
        put("dlrtmp", 11);
        put("wsrtmp", 41);
        put("lsrtmp", 111);
        put("xyrtmp", 151);
        put("gsrtmp", 161);
        put("txrtmp", 191);
        put("alrtmp", 201);
        put("jsrtmp", 211);
        put("bsrtmp", 221);
    }};

    public static void loadAppInfo(Context context) {
        try {
            // If this lookup fails, the earlier values stay as they were.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (Exception e) {

        }
        // The second lookup overwrites versionName, and it becomes "0" if that lookup fails.
        versionName = getVersionName(context);
        sdkVersion = Build.VERSION.SDK_INT;
    }

    public static String getVersionName(Context context) {
        String version = "0";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
}
