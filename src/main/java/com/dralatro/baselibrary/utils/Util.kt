/*
 * Static helpers for Java callers. One turns a throwable into its printed stack trace text, and
 * the other is a null check that throws NullPointerException.
 */
package com.dralatro.baselibrary.utils

import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException

import kotlin.jvm.JvmStatic

object Util {

    @JvmStatic
    fun getStackTraceString(tr: Throwable?): String {
        if (tr == null)
            return ""

        // No trace for errors caused by an unknown host
        var t = tr
        // Walks the whole cause chain, so an UnknownHostException nested at any depth still
        // suppresses the trace.
        while (t != null) {
            if (t is UnknownHostException)
                return ""

            t = t.cause
        }

        val sw = StringWriter()
        val pw = PrintWriter(sw)
        tr.printStackTrace(pw)
        // Flushing pushes buffered text into the StringWriter before it is read back.
        pw.flush()
        return sw.toString()

    }

    @JvmStatic
    fun <T> checkNotNull(obj: T): T {
        if (obj == null) throw NullPointerException()
        return obj
    }
}
