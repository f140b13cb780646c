/*
 * Creates the shared dependency container at startup, then pings the backend on an IO coroutine
 * where any exception is only printed; WorkManager receives a default configuration.
 */
package com.example

import android.app.Application
import androidx.work.Configuration
import com.example.di.AppContainer
import kotlinx.coroutines.launch

class RutinApplication : Application(), Configuration.Provider {
    lateinit var container: AppContainer

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // Assigned before the ping is launched, because the coroutine reads this lateinit field.
        container = AppContainer(this)
        // Test connection to Appwrite
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
            try {
                container.appwriteClient.ping()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
