/*
 * Writes one habit's daily log state from WorkManager input data to the Appwrite dailyLogs
 * collection. AppwriteIds.logId builds the document id from owner, date and habit, so every run
 * for the same triple targets one document. This lets the update-then-create sequence act as an
 * upsert.
 */
package com.example.data.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.example.RutinApplication
import com.example.data.appwrite.AppwriteIds

class SyncWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        // All four input keys are required, and a missing one fails the work permanently without a
        // retry.
        val ownerId = inputData.getString("ownerId") ?: return Result.failure()
        val dateStr = inputData.getString("date") ?: return Result.failure()
        val habitId = inputData.getString("habitId") ?: return Result.failure()
        val state = inputData.getString("state") ?: return Result.failure()

        val container = (applicationContext as? RutinApplication)?.container
        val databases = container?.appwriteDatabases ?: return Result.failure()

        return try {
            val logId = AppwriteIds.logId(ownerId, dateStr, habitId)
            val data = mapOf(
                "ownerId" to ownerId,
                "date" to dateStr,
                "habitId" to habitId,
                "state" to state
            )
            // The owner can read, update and delete the log, and any authenticated user, through
            // the "users" role, can read it.
            val permissions = listOf(
                "read(\"user:$ownerId\")",
                "read(\"users\")",
                "update(\"user:$ownerId\")",
                "delete(\"user:$ownerId\")"
            )
            // Any exception from the update leads to a create attempt, not only a missing
            // document; if the create also throws, the outer catch handles it.
            try {
                databases.updateDocument(
                    databaseId = "rutin_db",
                    collectionId = "dailyLogs",
                    documentId = logId,
                    data = data,
                    permissions = permissions
                )
            } catch (e: Exception) {
                // Update failed, so create the document instead
                databases.createDocument(
                    databaseId = "rutin_db",
                    collectionId = "dailyLogs",
                    documentId = logId,
                    data = data,
                    permissions = permissions
                )
            }
            Result.success()
        } catch (e: Throwable) {
            e.printStackTrace()
            Result.retry()
        }
    }
}
