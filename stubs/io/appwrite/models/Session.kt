// Stand-in for the Appwrite Android SDK: a session made by createEmailPasswordSession.
package io.appwrite.models

/**
 * Only userId here; the SDK's Session also has its own id and expiry.
 */
class Session(val userId: String)
