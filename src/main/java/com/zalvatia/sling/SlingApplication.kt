package com.zalvatia.sling

import android.app.Application

class SlingApplication : Application() {
    /**
     * Built once per process, so every activity shares the same managers and their state.
     */
    val appContainer by lazy { AppContainer(this) }
}
