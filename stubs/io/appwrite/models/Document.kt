// Stand-in for the Appwrite Android SDK: a document as StandInServer returns it.
package io.appwrite.models

/**
 * Only id and data here; the SDK's Document also carries collection, dates and permissions.
 */
class Document<T>(val id: String, val data: T)
