/*
 * Runs the submission of text, a photo or a video to a section and publishes its progress and
 * outcome through one shared LiveData of SubmitState. Text goes straight to submitItem. A file
 * first goes through doUploadFile, whose success response supplies an object name and a session
 * cookie that are then passed to submitItem. Network work runs on Dispatchers.IO, while each state
 * change after the start goes through updateState on the main thread. Observers read status and
 * progress as separate de-duplicated streams, and initManager resets the state to a default
 * SubmitState.
 */
package com.obvizo.v2.core.submit.manager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.network.GBFileToUpload
import com.obvizo.v2.core.common.utils.network.GBNetworkManager
import com.obvizo.v2.core.submit.utils.SubmitRequestUtils

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

object SubmitContentManager {
    /**
     * Starts as a default SubmitState, so updateState can read its fields with !! from the first
     * call.
     */
    var mSubmitStateLive = MutableLiveData(SubmitState())
        private set

    fun initManager() {
        mSubmitStateLive.value = SubmitState()
    }

    fun doSubmitText(text: String, author: String, sectionId: String) {
        // This uses setValue, so doSubmitText must be called on the main thread; progress is reset
        // to 0 before the request starts.
        mSubmitStateLive.value = SubmitState(SubmitStateType.IN_PROGRESS, 0, SubmitItemType.TEXT)
        CoroutineScope(Dispatchers.IO).launch {
            submitItem(author, text, sectionId, SubmitItemType.TEXT)
        }
    }

    fun doSubmitPhoto(fileToUpload: GBFileToUpload, sectionId: String, text: String, author: String) {
        mSubmitStateLive.postValue(SubmitState(SubmitStateType.IN_PROGRESS, 0, SubmitItemType.PHOTO))
        val fileTotalSize = fileToUpload.fileTotalSize
        fileToUpload.listener = GBFileToUpload.GBProgressSubmitListener { num ->
            // Launched on Main, which runs them in the order they come, before the final state
            CoroutineScope(Dispatchers.Main).launch {
                // Percent of bytes sent: 512 of 2048 gives 512/2048*100 = 25. The float conversion
                // keeps the fraction that integer division would drop to 0.
                updateState(progress = (num.toFloat() / fileTotalSize * 100).toInt())
            }
        }
        fileToUpload.contentType = "image/png"
        // The random UUID keeps names distinct across repeated uploads to the same section, so
        // section "7" yields "attachment7" followed by a new UUID each time.
        fileToUpload.uniqueFileName = "attachment" + sectionId + UUID.randomUUID().toString()
        CoroutineScope(Dispatchers.IO).launch {
            doUploadFile(fileToUpload, SubmitItemType.PHOTO, author, text, sectionId)
        }
    }

    fun doSubmitVideo(fileToUpload: GBFileToUpload, sectionId: String, text: String, author: String) {
        // Like the text path, this uses setValue and needs the main thread.
        mSubmitStateLive.value = SubmitState(SubmitStateType.IN_PROGRESS, 0, SubmitItemType.VIDEO)
        fileToUpload.contentType = "video/quicktime"
        fileToUpload.uniqueFileName = "video" + sectionId + UUID.randomUUID().toString()
        val fileTotalSize = fileToUpload.fileTotalSize
        fileToUpload.listener = GBFileToUpload.GBProgressSubmitListener { num ->
            CoroutineScope(Dispatchers.Main).launch {
                updateState(progress = (num.toFloat() / fileTotalSize * 100).toInt())
            }
        }
        CoroutineScope(Dispatchers.IO).launch {
            doUploadFile(fileToUpload, SubmitItemType.VIDEO, author, text, sectionId)
        }
    }

    fun submitsStateStatusLiveData(): LiveData<SubmitStateType> {
        // Emits only when the status itself changes, so progress-only updates don't reach status
        // observers. Each call builds a new mapped chain.
        return Transformations.distinctUntilChanged(Transformations.map(mSubmitStateLive) { state -> state.state })
    }

    fun submitsProgressLiveData(): LiveData<Int> {
        return Transformations.distinctUntilChanged(Transformations.map(mSubmitStateLive) { state -> state.progress })
    }

    private suspend fun submitItem(author: String, text: String = "", sectionId: String, type: SubmitItemType, objectName: String = "", cookie: String = "") {
        val header: HashMap<String, String> = HashMap()
        // Only the file path passes a cookie, so text submits send no Cookie header.
        if (cookie.isNotEmpty())
            header["Cookie"] = cookie
        var result = GBNetworkManager.instance().post(SubmitRequestUtils.getSubmitItemUrl(sectionId),
                SubmitRequestUtils.getSubmitItemParams(text, author, type.value, objectName), header, -1)
        // A non-2XX response ends the submission as FINISH_ERROR without reading the body.
        if (!result.is2XX()) {
            updateState(state = SubmitStateType.FINISH_ERROR)
            return
        }
        try {
            val jsonObject = JSONObject(Utils.getTextFromStream(result.downloadStream))
            // Success needs a body whose "stat" is "ok". A body that fails to parse as JSON lands
            // in the catch as FINISH_ERROR.
            if (jsonObject.optString("stat").equals("ok")) {
                updateState(SubmitStateType.FINISH_SUCCESS)
            } else {
                updateState(state = SubmitStateType.FINISH_ERROR)
            }
        } catch (e: Exception) {
            updateState(state = SubmitStateType.FINISH_ERROR)
        }
    }

    private suspend fun doUploadFile(fileToUpload: GBFileToUpload, fileType: SubmitItemType, author: String, text: String, sectionId: String) {
        // The file is sent under the form field "file" with 60000 as the timeout argument, and
        // fileToUpload's listener reports progress meanwhile.
        val result = GBNetworkManager.instance().postWithGBFileToUpload(SubmitRequestUtils.getUploadFileUrl(), SubmitRequestUtils.getUploadFileParams(fileToUpload, fileType.value), 60000, "file", fileToUpload, true)
        if (!result.is2XX()) {
            updateState(state = SubmitStateType.FINISH_ERROR)
            return
        }
        try {
            val operationResponse = JSONObject(Utils.getTextFromStream(result.downloadStream))
            // The "file" object is required because its object_name links the upload to the submit
            // request that follows.
            if (operationResponse.optString("stat").equals("ok") && operationResponse.has("file")) {
                val file = operationResponse.getJSONObject("file")
                val objectName = file.optString("object_name")
                // The upload session cookie is forwarded to the submit request without its path attribute
                var cookie = result.getHeader("Set-Cookie")[0]
                cookie = cookie.replace("; path=/", "")
                // submitItem sets the final state, so a good upload followed by a failed submit
                // still ends as FINISH_ERROR.
                submitItem(author, text, sectionId, fileType, objectName, cookie)
            } else {
                updateState(state = SubmitStateType.FINISH_ERROR)
            }
        } catch (e: Exception) {
            updateState(state = SubmitStateType.FINISH_ERROR)
        }
    }

    // Values left null keep the ones of the current state
    private suspend fun updateState(state: SubmitStateType? = null, progress: Int? = null, itemType: SubmitItemType? = null) {
        // LiveData.setValue must run on the main thread, while some callers here run on
        // Dispatchers.IO. The current state is read there too, so no update copies a stale one.
        withContext(Dispatchers.Main) {
            // A new object is built each time, so the state already held by observers is not
            // changed in place.
            val newSubmitState = SubmitState()
            newSubmitState.state = state ?: mSubmitStateLive.value!!.state
            newSubmitState.progress = progress ?: mSubmitStateLive.value!!.progress
            newSubmitState.itemType = itemType ?: mSubmitStateLive.value!!.itemType
            mSubmitStateLive.value = newSubmitState
        }
    }
}
