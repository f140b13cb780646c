// Stand-in for the Appwrite Android SDK (the provider the Google sign-in stand-in signs in with).
package io.appwrite.enums

/**
 * Only Google is listed here; the SDK's enum lists many providers.
 */
enum class OAuthProvider(val value: String) {
    GOOGLE("google")
}
