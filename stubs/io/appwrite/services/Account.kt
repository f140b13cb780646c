// Stand-in for the Appwrite Android SDK (and, in createOAuth2Session, for Google sign-in): the
// account calls, answered by StandInServer for this client's session.
package io.appwrite.services

import androidx.activity.ComponentActivity
import io.appwrite.Client
import io.appwrite.StandInServer
import io.appwrite.enums.OAuthProvider
import io.appwrite.models.Session
import io.appwrite.models.User

class Account(private val client: Client) {
    suspend fun get(): User = StandInServer.user(client.sessionUserId)

    suspend fun create(userId: String, email: String, password: String, name: String? = null): User =
        StandInServer.createAccount(userId, email, password, name ?: "")

    suspend fun createEmailPasswordSession(email: String, password: String): Session {
        val userId = StandInServer.signIn(email, password)
        // Replaces any session already open, whereas the Appwrite server refuses a new session
        // while one is active.
        client.sessionUserId = userId
        return Session(userId)
    }

    /** Ends this client's session ("current"); 401 when there is none. */
    suspend fun deleteSession(sessionId: String) {
        // sessionId is ignored, so any value ends this client's session, while the SDK deletes the
        // session with that id.
        StandInServer.user(client.sessionUserId)
        client.sessionUserId = null
    }

    /**
     * Stand-in for the Google sign-in flow: no window opens, the client is signed in to the
     * server's account for [provider] at once.
     */
    suspend fun createOAuth2Session(activity: ComponentActivity, provider: OAuthProvider) {
        client.sessionUserId = StandInServer.providerAccount(provider.value)
    }

    /** "Emails" the link [url]?userId=..&secret=.. to the signed-in user (see StandInServer.TAG). */
    suspend fun createVerification(url: String) = StandInServer.createVerification(client.sessionUserId, url)

    suspend fun updateVerification(userId: String, secret: String) = StandInServer.updateVerification(userId, secret)

    /** "Emails" the link [url]?userId=..&secret=.. to the account of [email]; 404 when there is none. */
    suspend fun createRecovery(email: String, url: String) = StandInServer.createRecovery(email, url)

    suspend fun updateRecovery(userId: String, secret: String, password: String) =
        StandInServer.updateRecovery(userId, secret, password)
}
