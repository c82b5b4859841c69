/*
 * A plain holder with public fields and no behaviour. Strings start null and ints start 0, so a
 * reader has to treat null and 0 as "not sent".
 */
package com.ralvalor.live.bean;

/**
 * One line of the chat list: a chat message, a gift, a notice or an entry, filled field by field
 * from the chat server's JSON by the live room. Fields a command does not carry keep their
 * defaults.
 */
public class ChatInfo {
    /**
     * The command name, taken from the chat message's cmdid.
     */
    public String cmdid;
    public String fromname;
    public String tips;
    public String ams;
    public String fms;
    public String ava;
    public String ip;
    public String content;
    public String giftname;
    public String icon;
    public String carAction;
    public String carName;
    public String carImg;
    public String unit;
    public String gname;
    public String msg;
    public String blockname;
    public String operatename;
    /** The sender's uid as text, read when fromuid is 0 (a guest, whose uid is 0 too). */
    public String uid = "0";

    /**
     * The int fields stay 0 when a command lacks them, which cannot be told apart from a real 0.
     */
    public int guard;
    public int level;
    public int pos;
    public int slevel;
    public int vlevel;
    public int permission;
    public int slevelpower;
    public int fromid;
    public int fromuid;
    public int type;
    public int combo;
    public int combotime;
    public int giftId;
    public int count;
    public int price;
    public int cnt;
    public int action;
}
