/*
 * Empty class with no fields or methods of its own.
 */
package com.ralvalor.basic.event;

public class EventMarker {
}
