/*
 * Builds the app's single ObjectBox store, named "basic" under files/objectbox, when the class is
 * first used. AppContext must already hold a Context at that point, or class initialization fails.
 */
package com.ralvalor.basic.util;

import com.teltaria.framework.common.AppContext;
import com.ralvalor.basic.bean.MyObjectBox;

import io.objectbox.BoxStore;

import java.io.File;

public class BoxStoreHolder {

    private static final BoxStore boxStore = MyObjectBox.builder()
            .baseDirectory(new File(AppContext.getContext().getFilesDir(), "objectbox"))
            .name("basic")
            .build();

    public static BoxStore getBoxStore() {
        return boxStore;
    }
}
