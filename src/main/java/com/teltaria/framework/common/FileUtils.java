/*
 * getDir creates the named directory under the files directory when it is missing and returns it;
 * AppContext must be initialized first.
 */
package com.teltaria.framework.common;

import java.io.File;

/**
 * The app's storage directories: one named subdirectory of the app's files directory each.
 */
public class FileUtils {

    public static File getDir(String name) {
        File dir = new File(AppContext.getContext().getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
