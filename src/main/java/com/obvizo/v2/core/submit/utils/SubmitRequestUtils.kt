/*
 * Builds the endpoint URLs and form parameter maps for submitting an item and uploading a file.
 * Both URLs start from GBApplication.getAppBaseUrl(), and each params call returns a new HashMap
 * of strings.
 */
package com.obvizo.v2.core.submit.utils

import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.common.utils.network.GBFileToUpload

import java.net.URLConnection

import org.json.JSONException

object SubmitRequestUtils {
    fun getSubmitItemUrl(sectionId: String): String {
        // The section id replaces %s, so sectionId 42 yields the base URL followed by
        // /apiv3/submitItem/42.
        return java.lang.String.format(GBApplication.getAppBaseUrl() + "/apiv3/submitItem/%s", sectionId)
    }

    fun getSubmitItemParams(text: String, author: String, fileType: String, objectName: String): Map<String, String> {
        val params = HashMap<String, String>()
        try {
            params["submit_text"] = text
            params["submit_user"] = author
            params["submit_item"] = fileType
            params["platform"] = "android"
            // An empty object name leaves the submit_object_name key out entirely rather than
            // sending an empty value.
            if (objectName.length > 0)
                params["submit_object_name"] = objectName
        } catch (e: JSONException) {
        }

        return params
    }

    fun getUploadFileUrl(): String {
        return GBApplication.getAppBaseUrl() + "/apiv3/uploadFile"
    }

    fun getUploadFileParams(fileToUpload: GBFileToUpload, type: String): Map<String, String> {
        val params = HashMap<String, String>()
        try {
            // A null uniqueFileName falls back to the plain file name.
            params["filename"] = fileToUpload.uniqueFileName ?: fileToUpload.fileName
            params["type"] = type
            // The MIME type is guessed from the file name's extension, not from its contents; an
            // unknown extension falls back to the file's content type.
            params["mimeType"] = URLConnection.guessContentTypeFromName(fileToUpload.fileName) ?: fileToUpload.contentType
        } catch (e: JSONException) {
        }

        return params
    }
}
