/*
 * Empty base class that UserSession extends; it adds no behavior.
 */
package com.teltaria.framework.base;

public class FrameworkBase {
}
