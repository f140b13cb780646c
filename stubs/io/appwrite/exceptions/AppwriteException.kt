// Stand-in for the Appwrite Android SDK: the error StandInServer answers with, carrying its HTTP code.
package io.appwrite.exceptions

/**
 * Has no type or response field, unlike the SDK's class.
 */
class AppwriteException(message: String, val code: Int) : Exception(message)
