/*
 * Item kinds with their wire names; UNKNOWN's is the empty string.
 */
package com.obvizo.v2.core.submit.manager

/** The kind of a submitted item; value is sent as submit_item and as the upload's type. */
enum class SubmitItemType(val value: String) {
    UNKNOWN(""), TEXT("text"), PHOTO("photo"), VIDEO("video")
}
