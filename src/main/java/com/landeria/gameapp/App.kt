/*
 * Stores the running Application in mInstance during onCreate so App.context can return its
 * application context anywhere; reading context earlier throws, because mInstance is lateinit.
 */
package com.landeria.gameapp

import android.app.Application
import android.content.Context

open class App : Application() {

    companion object {
        lateinit var mInstance:App

        /**
         * Getter for context in app.
         *
         * @return the context
         */
        val context: Context
            get() {
                return mInstance.applicationContext
            }
    }

    override fun onCreate() {
        super.onCreate()
        mInstance = this
    }
}
