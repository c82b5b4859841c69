package com.ralvalor.basic.util;

public class LogTagConfig {

    /**
     * Public and mutable. Assigning it changes the value for every reader.
     */
    public static String defaultTag = "General";
}
