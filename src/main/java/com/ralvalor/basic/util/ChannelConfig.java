/*
 * Holds one global setting, read wherever the channel name is needed.
 */
package com.ralvalor.basic.util;

public class ChannelConfig {

    /**
     * The market (distribution channel) the update check reports. Public and mutable. Assigning
     * it changes the value for every reader.
     */
    public static String market = "General";
}
