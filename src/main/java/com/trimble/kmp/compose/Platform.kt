/*
 * True when the os.name system property begins with Windows.
 */
package com.trimble.kmp.compose

fun isWindows(): Boolean = System.getProperty("os.name").startsWith("Windows")
