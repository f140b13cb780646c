// Stand-in for the Appwrite Android SDK: the file calls, answered by StandInServer, which keeps the bytes.
package io.appwrite.services

import io.appwrite.Client
import io.appwrite.StandInServer
import io.appwrite.models.InputFile

class Storage(private val client: Client) {
    /**
     * Ignores permissions, which the Appwrite SDK sends with the upload.
     */
    suspend fun createFile(bucketId: String, fileId: String, file: InputFile, permissions: List<String>? = null) =
        StandInServer.createFile(bucketId, fileId, file.file.readBytes())

    suspend fun deleteFile(bucketId: String, fileId: String) = StandInServer.deleteFile(bucketId, fileId)
}
