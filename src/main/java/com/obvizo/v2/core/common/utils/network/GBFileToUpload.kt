/*
 * Describes one file for GBNetworkManager's multipart upload: its name, size, content type and an
 * optional listener that the copy loop calls; name and size are read once, at construction.
 */
package com.obvizo.v2.core.common.utils.network

import java.io.File

/** A local file to upload; uniqueFileName, when set, is the name it is stored under. */
class GBFileToUpload(val file: File) {
    val fileName: String = file.name
    val fileTotalSize: Long = file.length()
    var contentType: String = "application/octet-stream"
    var uniqueFileName: String? = null
    var listener: GBProgressSubmitListener? = null

    /** Told the number of the file's bytes sent so far. */
    fun interface GBProgressSubmitListener {
        fun onProgress(bytesSent: Long)
    }
}
