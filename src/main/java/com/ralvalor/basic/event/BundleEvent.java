/*
 * Carries an int code with a Bundle. The recovery pages post codes 0, 2 and 3, and code 3 carries
 * a null Bundle.
 */
package com.ralvalor.basic.event;

import android.os.Bundle;

public class BundleEvent {
    private int code = 0;
    private Bundle bundle;

    public BundleEvent(int code, Bundle bundle) {
        this.code = code;
        this.bundle = bundle;
    }

    public int getCode() {
        return code;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
