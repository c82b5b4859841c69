/*
 * Converts the server's integer read flag to an enum and back. getByType searches values() in
 * order, so a new constant is found without further changes.
 */
package com.ralvalor.anchortool.utils;

/**
 * description: 站内信阅读状态（服务器的readtype字段）
 */

public enum ReadState {

    NONE(0), // 未读
    READ(1); // 已读

    private int type;

    /**
     * Unknown types fall back to NONE and never return null.
     */
    public static ReadState getByType(int type) {
        // Linear scan over both constants, e.g. 1 gives READ and 0 gives NONE.
        for (ReadState readState : ReadState.values()) {
            if (readState.getType() == type) {
                return readState;
            }
        }
        return ReadState.NONE;
    }

    ReadState(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
