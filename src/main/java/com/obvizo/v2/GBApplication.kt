/*
 * Stores the application context in DataManager and Languages when the process starts, before any
 * activity is created, and reads the server base URL from resources.
 */
package com.obvizo.v2

import android.app.Application

import com.obvizo.nurse24.R
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages

class GBApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        DataManager.context = this
        Languages.context = this
    }

    companion object {
        /** The app's server, from the app_base_url setting. */
        fun getAppBaseUrl(): String = DataManager.context.getString(R.string.app_base_url)
    }
}
