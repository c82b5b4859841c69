/*
 * Connection classes returned by NetworkTypeResolver. NETWORK_NO means nothing is connected, and
 * NETWORK_UNKNOWN means connected but not classified.
 */
package com.ralvalor.basic.util;

public enum NetworkType {
    NETWORK_WIFI, NETWORK_4G, NETWORK_3G, NETWORK_2G, NETWORK_UNKNOWN, NETWORK_NO
}
