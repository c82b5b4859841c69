/*
 * Open Kotlin base activity extending BasicBusinessActivity without adding members.
 */
package com.ralvalor.basic.activity

open class BaseActivityKt : BasicBusinessActivity() {
}
