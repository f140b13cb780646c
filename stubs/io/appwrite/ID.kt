// Stand-in for the Appwrite Android SDK: ids are made here, unique within the process.
package io.appwrite

import java.util.concurrent.atomic.AtomicLong

object ID {
    private val counter = AtomicLong()

    /** Time in hex followed by a process-wide counter, so two calls never return the same id. */
    fun unique(): String =
        System.currentTimeMillis().toString(16) + counter.incrementAndGet().toString(16).padStart(7, '0')
}
