// Stand-in for the Appwrite Android SDK: the result of listDocuments.
package io.appwrite.models

/**
 * Has no total count, unlike the SDK's DocumentList.
 */
class DocumentList<T>(val documents: List<Document<T>>)
