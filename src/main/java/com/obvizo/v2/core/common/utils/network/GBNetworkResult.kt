/*
 * Wraps a status code, body stream and headers; getHeader matches names ignoring case, so
 * "set-cookie" finds Set-Cookie, and gives an empty list when absent.
 */
package com.obvizo.v2.core.common.utils.network

import java.io.InputStream

/** A response: code is -1 when no answer came; downloadStream holds the body. */
class GBNetworkResult(val code: Int, val downloadStream: InputStream, private val headers: Map<String?, List<String>>) {
    fun is2XX(): Boolean = code in 200..299

    fun getHeader(name: String): List<String> = headers.entries.firstOrNull { name.equals(it.key, true) }?.value ?: emptyList()
}
