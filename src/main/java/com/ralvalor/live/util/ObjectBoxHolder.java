/*
 * Keeps the live module's single ObjectBox store in a static field, so every caller shares one
 * store, opened under files/objectbox with the name "live".
 */
package com.ralvalor.live.util;

import com.teltaria.framework.common.AppContext;
import com.ralvalor.live.bean.MyObjectBox;

import io.objectbox.BoxStore;

import java.io.File;

/**
 * The live module's store: medals, fans medals, emoticons and gifts.
 */
public class ObjectBoxHolder {

    /**
     * Built on first access to this class, so AppContext must already hold a context by then.
     */
    private static final BoxStore boxStore = MyObjectBox.builder()
            .baseDirectory(new File(AppContext.getContext().getFilesDir(), "objectbox"))
            .name("live")
            .build();

    public static BoxStore getBoxStore() {
        return boxStore;
    }
}
