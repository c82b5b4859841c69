/*
 * Gives each receive choice the integer that the request's type field carries, which getType
 * returns.
 */
package com.ralvalor.anchortool.utils;

/**
 * description: 拒收/接收某人的站内信（user/letter.set的type字段）
 */

public enum LetterState {

    REFUSE(1), // 拒收
    RECEIVE(0); // 接收

    private int type;

    LetterState(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
