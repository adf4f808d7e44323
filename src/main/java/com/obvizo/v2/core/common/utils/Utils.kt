/*
 * Reads a stream fully into one String, so the whole body sits in memory.
 */
package com.obvizo.v2.core.common.utils

import java.io.InputStream

object Utils {
    /** Reads the whole stream as UTF-8 and closes it. */
    fun getTextFromStream(stream: InputStream): String = stream.bufferedReader().use { it.readText() }
}
