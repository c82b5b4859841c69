/*
 * Lists the two letter boxes, each pairing a type name, a display label and the rf code that the
 * delete request sends.
 */
package com.ralvalor.anchortool.utils;

/**
 * description: 战旗信来源
 */

public enum LetterType {

    INBOX("inbox", "收件", 1),
    OUTBOX("outbox", "发件", 2);

    private String type; // 类型名
    private String desc; // 类型描述
    private int rf; // 对应HTTP请求中的rf字段

    /**
     * Unknown or null names fall back to INBOX rather than null; getByType("outbox") returns
     * OUTBOX.
     */
    public static LetterType getByType(String type) {
        for (LetterType letterType : LetterType.values()) {
            if (letterType.getType().equals(type)) {
                return letterType;
            }
        }
        return LetterType.INBOX;
    }

    LetterType(String type, String desc, int rf) {
        this.type = type;
        this.desc = desc;
        this.rf = rf;
    }

    public String getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public int getRf() {
        return rf;
    }
}
