/*
 * Posts to a URL and returns the reply as a GBNetworkResult. post builds a URL-encoded form body
 * and postWithGBFileToUpload a multipart body copied from disk. Both hand a body writer to send,
 * which sets up the connection, writes, then reads the whole reply into memory. An IOException
 * inside send yields code -1 with an empty body and no headers.
 */
package com.obvizo.v2.core.common.utils.network

import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.UUID

object GBNetworkManager {
    fun instance(): GBNetworkManager = this

    /** Posts params as a form. A timeout of -1 or less keeps the connection's defaults. */
    fun post(url: String, params: Map<String, String>, headers: Map<String, String>, timeout: Int): GBNetworkResult {
        // Each key and value is URL-encoded as UTF-8, e.g. {a=1, b=x y} gives a=1&b=x+y; an empty
        // map sends an empty body.
        val body = params.entries.joinToString("&") { URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8") }
        return send(url, headers, timeout, "application/x-www-form-urlencoded") { it.write(body.toByteArray()) }
    }

    /**
     * Posts params and the file as multipart/form-data, the file under fieldName with its unique
     * name; with notifyProgress its listener is told the bytes written.
     */
    fun postWithGBFileToUpload(url: String, params: Map<String, String>, timeout: Int, fieldName: String, fileToUpload: GBFileToUpload, notifyProgress: Boolean): GBNetworkResult {
        val boundary = UUID.randomUUID().toString()
        // Only the Content-Type carrying the boundary is set; uploads send no other custom
        // headers.
        return send(url, emptyMap(), timeout, "multipart/form-data; boundary=$boundary") { out ->
            for ((key, value) in params)
                out.write("--$boundary\r\nContent-Disposition: form-data; name=\"$key\"\r\n\r\n$value\r\n".toByteArray())
            out.write(("--$boundary\r\nContent-Disposition: form-data; name=\"$fieldName\"; filename=\"" +
                    (fileToUpload.uniqueFileName ?: fileToUpload.fileName) + "\"\r\nContent-Type: ${fileToUpload.contentType}\r\n\r\n").toByteArray())
            // sent counts file bytes only; each read gives at most 8192, so a 50000-byte file
            // gives at least seven calls, the last with 50000.
            var sent = 0L
            val buffer = ByteArray(8192)
            fileToUpload.file.inputStream().use { input ->
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    out.write(buffer, 0, read)
                    sent += read
                    if (notifyProgress) fileToUpload.listener?.onProgress(sent)
                }
            }
            // Ends the file's bytes with CRLF, then the boundary with trailing dashes closes the
            // body.
            out.write("\r\n--$boundary--\r\n".toByteArray())
        }
    }

    private fun send(url: String, headers: Map<String, String>, timeout: Int, contentType: String, write: (OutputStream) -> Unit): GBNetworkResult {
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            // Only a positive timeout is applied, so 0 keeps the defaults too; the one value
            // serves both connect and read.
            if (timeout > 0) {
                connection.connectTimeout = timeout
                connection.readTimeout = timeout
            }
            connection.requestMethod = "POST"
            connection.doOutput = true
            // Streamed in chunks, so that the bytes written are the bytes sent
            connection.setChunkedStreamingMode(0)
            connection.setRequestProperty("Content-Type", contentType)
            headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            connection.outputStream.use(write)
            val code = connection.responseCode
            // Non-2xx bodies come from errorStream, which may be null and then gives an empty
            // body.
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            GBNetworkResult(code, ByteArrayInputStream(stream?.use { it.readBytes() } ?: ByteArray(0)), connection.headerFields)
        } catch (e: IOException) {
            GBNetworkResult(-1, ByteArrayInputStream(ByteArray(0)), emptyMap())
        }
    }
}
