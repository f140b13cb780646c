// Stand-in for the Appwrite Android SDK: the signed-in account as StandInServer returns it.
package io.appwrite.models

/**
 * The SDK's User carries more fields, such as phone and prefs.
 */
class User(val id: String, val name: String, val email: String, val emailVerification: Boolean)
