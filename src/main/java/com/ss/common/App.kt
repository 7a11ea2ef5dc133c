package com.ss.common

import android.app.Application
import android.content.Context

/**
 * Keeps the application context for the parts that are created without one (SaaS objects,
 * feature flags, billing prices).
 */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        context = this
    }

    companion object {
        lateinit var context: Context
            private set
    }
}
