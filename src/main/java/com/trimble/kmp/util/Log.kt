/*
 * Prints each message as LEVEL: message, info to standard out, warnings and errors to standard
 * error, followed there by the throwable's stack trace when given.
 */
package com.trimble.kmp.util

import java.io.PrintStream

fun info(message: String) = log(System.out, "INFO", message, null)

fun warn(message: String, throwable: Throwable? = null) = log(System.err, "WARN", message, throwable)

fun errorLog(message: String, throwable: Throwable? = null) = log(System.err, "ERROR", message, throwable)

private fun log(out: PrintStream, level: String, message: String, throwable: Throwable?) {
    out.println("$level: $message")
    throwable?.printStackTrace(out)
}
