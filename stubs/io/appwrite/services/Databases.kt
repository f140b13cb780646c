// Stand-in for the Appwrite Android SDK: the document calls, answered by StandInServer.
package io.appwrite.services

import io.appwrite.Client
import io.appwrite.StandInServer
import io.appwrite.models.Document
import io.appwrite.models.DocumentList
import java.io.IOException

/**
 * client is never read, so calls succeed with or without a session, whereas the SDK sends the
 * client's session with every request.
 */
class Databases(private val client: Client) {
    private val server: StandInServer
        get() = if (StandInServer.reachable) StandInServer else throw IOException("Unable to reach the server")

    suspend fun getDocument(databaseId: String, collectionId: String, documentId: String): Document<Map<String, Any>> =
        server.getDocument(databaseId, collectionId, documentId)

    suspend fun listDocuments(databaseId: String, collectionId: String, queries: List<String>? = null): DocumentList<Map<String, Any>> =
        server.listDocuments(databaseId, collectionId, queries.orEmpty())

    suspend fun createDocument(
        databaseId: String,
        collectionId: String,
        documentId: String,
        data: Map<String, Any>,
        permissions: List<String>? = null
    ): Document<Map<String, Any>> = server.createDocument(databaseId, collectionId, documentId, data, permissions)

    suspend fun updateDocument(
        databaseId: String,
        collectionId: String,
        documentId: String,
        data: Map<String, Any>? = null,
        permissions: List<String>? = null
    ): Document<Map<String, Any>> = server.updateDocument(databaseId, collectionId, documentId, data, permissions)

    suspend fun deleteDocument(databaseId: String, collectionId: String, documentId: String) =
        server.deleteDocument(databaseId, collectionId, documentId)
}
