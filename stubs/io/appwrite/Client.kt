// Stand-in for the Appwrite Android SDK: talks to the in-process StandInServer, never to the network.
package io.appwrite

import android.content.Context

/**
 * Holds the endpoint and project it is given and the one session of this client (the signed-in
 * user's id, or null).
 */
class Client(val context: Context) {
    var endpoint: String = ""
        private set
    var project: String = ""
        private set

    @Volatile
    internal var sessionUserId: String? = null

    fun setEndpoint(url: String): Client {
        endpoint = url
        return this
    }

    fun setProject(id: String): Client {
        project = id
        return this
    }

    /**
     * Fixed answer here; the SDK's ping makes a request to the server.
     */
    suspend fun ping(): String = "Pong"
}
