/*
 * Counts the signed-in user's pending incoming friend requests in Appwrite and shows a
 * notification when that count has grown since the last stored count. doWork gets the container,
 * then the account, then runs the query, then compares the result with the count kept in
 * UserPreferencesRepository. It saves the new count whenever it changes, so a drop lowers the
 * baseline and later growth notifies again.
 */
package com.example.data.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.example.RutinApplication
import com.example.data.repository.UserPreferencesRepository
import com.example.data.repository.dataStore
import com.example.util.NotificationHelper
import io.appwrite.Query
import kotlinx.coroutines.flow.first

class FriendRequestWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        val container = (applicationContext as? RutinApplication)?.container
            ?: return Result.failure()
        
        val account = container.appwriteAccount ?: return Result.failure()
        val databases = container.appwriteDatabases ?: return Result.failure()

        // If the account lookup fails, such as when no session exists, the work ends as success,
        // so WorkManager schedules no retry.
        val user = try {
            account.get()
        } catch (e: Exception) {
            return Result.success()
        }

        val myId = try {
            user.id
        } catch (e: Exception) {
            return Result.success()
        }

        try {
            val pendingDocs = databases.listDocuments(
                databaseId = "rutin_db",
                collectionId = "friendships",
                queries = listOf(
                    Query.equal("toUid", myId),
                    Query.equal("status", "pending")
                )
            )

            val currentCount = pendingDocs.documents.size
            val repository = UserPreferencesRepository(context.dataStore)
            val lastCount = repository.lastNotifiedRequestCount.first()

            // Example: last 2, now 3 shows a notification for 3; last 3, now 1 shows nothing but
            // stores 1.
            if (currentCount > lastCount) {
                NotificationHelper.showFriendRequestNotification(context, currentCount)
            }

            if (currentCount != lastCount) {
                repository.setLastNotifiedRequestCount(currentCount)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed query or preference access asks WorkManager to run the work again.
            return Result.retry()
        }

        return Result.success()
    }
}
