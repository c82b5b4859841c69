/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.ralvalor.live.bean;

public interface IMedal {
}
