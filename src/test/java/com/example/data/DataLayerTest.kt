/*
 * Exercises AppContainer's repositories end to end. Each test writes through a repository, then
 * checks the Room tables, the DataStore flows and the documents in "rutin_db", read back directly
 * through appwriteDatabases. Because the container, database and server outlive each test, ids
 * come from unique and every cloud count is filtered by an owner or habit id. cloud and cloudCount
 * bypass the repositories, so they show what was actually uploaded, not what was cached locally.
 */
package com.example.data

import android.graphics.Bitmap
import android.net.Uri
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.TestSupport
import com.example.TestSupport.unique
import com.example.data.appwrite.AppwriteIds
import com.example.data.local.HabitEntity
import io.appwrite.ID
import io.appwrite.Query
import io.appwrite.StandInServer
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The data layer through the real AppContainer, Room (Robolectric's SQLite) and the Appwrite stand-in. */
@RunWith(AndroidJUnit4::class)
class DataLayerTest {
    private val container get() = TestSupport.app.container
    /**
     * Formatted as yyyy-MM-dd, the same form as the fixed dates such as "2026-01-05" used below.
     */
    private val today: String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    @Before
    fun setUp() = TestSupport.freshStart()

    /**
     * getDocument throws when no document has that id; the friendship test relies on this through
     * runCatching.
     */
    private fun cloud(collection: String, id: String) = runBlocking { container.appwriteDatabases.getDocument("rutin_db", collection, id).data }

    /**
     * The limit of 1000 keeps the count from being capped by the server's default page size.
     * Several tests write 30 or more matching documents.
     */
    private fun cloudCount(collection: String, field: String, value: String) =
        runBlocking { container.appwriteDatabases.listDocuments("rutin_db", collection, listOf(Query.equal(field, value), Query.limit(1000))).documents.size }

    /** A user document made as sign-up makes it; returns (uid, username). */
    private fun newUser(name: String): Pair<String, String> = runBlocking {
        // The username is taken from the returned profile rather than from the preferred value
        // passed in.
        val uid = unique("uid")
        val profile = container.userRepository.ensureUserDocument(uid, name, "$uid@mail.example", preferredUsername = unique("u")).getOrThrow()
        uid to profile.username
    }

    @Test
    fun seedsCoreHabitsAndRestoresHabitsAndLogs() = runBlocking {
        val uid = unique("uid")
        val habits = container.habitRepository
        habits.restoreUserData(uid)
        // The first restore for an unknown uid is expected to seed 14 core habits locally and to
        // upload them, for example as the document "core_1_<uid>".
        assertEquals(14, habits.getActiveHabits(uid).first().size)
        assertEquals("Wake up at 4:30 AM", cloud("habits", "core_1_$uid")["title"])
        habits.addHabit(HabitEntity(unique("habit"), "Stretch", "custom", null, false, true, 15, uid))
        habits.updateHabitLog(uid, today, "core_1", "DONE")

        // Called once with the flag and once without, so the rows either call removes are both
        // gone. Together with the log deletion this empties the local data, as the count of 0
        // confirms.
        container.database.habitDao().deleteCustomHabits(uid, true)
        container.database.habitDao().deleteCustomHabits(uid)
        container.database.dailyLogDao().deleteByOwnerId(uid)
        assertEquals(0, habits.getHabitCount(uid))
        // This second restore can only get the custom habit and the DONE log back from the cloud,
        // since nothing is left locally.
        habits.restoreUserData(uid)
        assertTrue(habits.getActiveHabits(uid).first().map { it.id }.containsAll(listOf("core_1", "core_14")))
        assertTrue(habits.getActiveHabits(uid).first().any { it.title == "Stretch" })
        assertEquals("DONE", habits.getLogsForDate(uid, today).first().single().state)
        // The DONE toggle is also expected to have put a feed event for this user in the local
        // feed.
        assertTrue(container.feedRepository.observeLocalFeed().first().any { it.actorUid == uid && it.state == "DONE" })

        // A second user's core habits are stored in the cloud as well.
        val other = unique("uid")
        // The second uid never had local data; its 14 core habit documents are counted on the
        // server.
        habits.restoreUserData(other)
        assertEquals(14, cloudCount("habits", "ownerId", other))
    }

    @Test
    fun deletingAHabitOrRestoringDefaultsRemovesAllItsCloudLogs() = runBlocking {
        val uid = unique("uid")
        val habits = container.habitRepository
        habits.restoreUserData(uid)
        val stretch = HabitEntity(unique("habit"), "Stretch", "custom", null, false, true, 15, uid)
        habits.addHabit(stretch)
        // More logs than one page of the server's answer.
        for (day in 1..30) habits.updateHabitLog(uid, "2026-01-%02d".format(day), stretch.id, "DONE")
        habits.deleteHabit(stretch)
        // The count is 0 only if the deletion went past the server's first page of 30 logs.
        assertEquals(0, cloudCount("dailyLogs", "habitId", stretch.id))

        // Nine days times 14 core habits gives 126 logs, again more than one page, all of which
        // restoreDefaultHabits must remove.
        for (day in 1..9) for (core in 1..14) habits.updateHabitLog(uid, "2026-02-%02d".format(day), "core_$core", "DONE")
        habits.restoreDefaultHabits(uid)
        assertEquals(0, cloudCount("dailyLogs", "ownerId", uid))
    }

    @Test
    fun toggleWritesLogFriendLogCloudDocumentAndFeedEvent() = runBlocking {
        val uid = unique("uid")
        container.habitRepository.updateHabitLog(uid, today, "core_2", "DONE")
        container.feedRepository.publishEvent(uid, "Ann", "", "Drink water", today, "DONE")
        // The second toggle of the same habit and day must replace the first in every store, so
        // each check below finds a single entry showing MISSED.
        container.habitRepository.updateHabitLog(uid, today, "core_2", "MISSED")

        assertEquals("MISSED", container.habitRepository.getLogsForDate(uid, today).first().single().state)
        assertEquals("MISSED", container.database.friendDailyLogDao().getLogsForDate(today).first().single { it.friendUserId == uid }.state)
        // AppwriteIds.logId derives the document id from uid, date and habit, so both toggles
        // write to the same cloud document.
        assertEquals("MISSED", cloud("dailyLogs", AppwriteIds.logId(uid, today, "core_2"))["state"])
        val event = container.feedRepository.observeLocalFeed().first().single { it.actorUid == uid }
        // The event published by hand keeps its habit title when uploaded under the local event's
        // id.
        assertEquals("Drink water", cloud("feedEvents", event.id)["habitTitle"])
    }

    @Test
    fun friendshipRequestAcceptFollowingAndSync() = runBlocking {
        // Other users' friendships, more than one page of the server's answer.
        repeat(30) { container.appwriteDatabases.createDocument("rutin_db", "friendships", ID.unique(), mapOf("fromUid" to unique("x"), "toUid" to unique("y"), "status" to "accepted")) }
        val (ann, annName) = newUser("Ann")
        val (bob, bobName) = newUser("Bob")
        val (carl, _) = newUser("Carl")
        val friends = container.friendshipRepository
        // Ann's own username with a leading @ is refused.
        assertTrue(friends.sendRequestByUsername(ann, "@$annName").isFailure)
        assertTrue(friends.sendRequestByUsername(ann, bobName).isSuccess)
        // A second request to the same person is refused.
        assertTrue(friends.sendRequestByUsername(ann, bobName).isFailure)

        // refreshFriends loads Bob's pending requests into the local table that getRequests reads.
        friends.refreshFriends(bob)
        assertEquals(listOf(ann), friends.getRequests().first().map { it.friendUserId })
        assertTrue(friends.acceptRequest(bob, ann).isSuccess)
        assertEquals(listOf(ann), friends.getFollowing().first().map { it.friendUserId })
        // Nobody asked: no friendship is made.
        assertTrue(friends.acceptRequest(bob, carl).isFailure)
        // No document exists under the id friendshipId(bob, carl).
        assertTrue(runCatching { cloud("friendships", AppwriteIds.friendshipId(bob, carl)) }.isFailure)
        friends.refreshFriends(ann)
        // After her own refresh, Ann follows Bob too, so acceptance counts both ways.
        assertEquals(listOf(bob), friends.getFollowing().first().map { it.friendUserId })

        friends.refreshFriends(bob)
        container.habitRepository.updateHabitLog(ann, today, "core_4", "DONE")
        // Ann's log reaches Bob's local friend logs only through syncFriendProgress. The feed is
        // expected to carry the title "Morning prayer" for core_4.
        friends.syncFriendProgress(bob)
        assertTrue(friends.getLogsBetweenDates(today, today).first().any { it.friendUserId == ann && it.habitId == "core_4" })
        assertTrue(container.feedRepository.observeLocalFeed().first().any { it.actorUid == ann && it.habitTitle == "Morning prayer" })

        container.feedRepository.publishEvent(ann, "Ann", "", "Read", today, "DONE")
        container.feedRepository.clearLocal()
        // After clearLocal, the feed holds only what refreshFeed fetches from the server for the
        // given uids.
        container.feedRepository.refreshFeed(setOf(ann))
        assertEquals(listOf("Read"), container.feedRepository.observeLocalFeed().first().map { it.habitTitle })
        // More events than one page of the server's answer: the newest come too.
        for (i in 1..30) container.feedRepository.publishEvent(ann, "Ann", "", "Walk $i", today, "DONE")
        container.feedRepository.clearLocal()
        container.feedRepository.refreshFeed(setOf(ann))
        assertTrue(container.feedRepository.observeLocalFeed().first().any { it.habitTitle == "Walk 30" })

        // With the server out of reach, nothing is reported done and nothing local is lost.
        StandInServer.reachable = false
        try {
            friends.refreshFriends(bob)
            assertTrue(friends.deleteFriend(bob, ann).isFailure)
            // The local following list outlives both the failed refresh and the failed delete.
            assertEquals(listOf(ann), friends.getFollowing().first().map { it.friendUserId })
        } finally {
            StandInServer.reachable = true
        }
    }

    @Test
    fun usernameChangeKeepsHistory() = runBlocking {
        val (uid, old) = newUser("Cat")
        val users = container.userRepository
        val new = unique("new")
        assertTrue(users.changeUsername(uid, new).isSuccess)
        assertEquals(uid, users.findUidByUsername(new))
        // After the change, the old username no longer maps to any uid.
        assertNull(users.findUidByUsername(old))
        assertEquals(new, container.userPreferencesRepository.username.first())
        val entry = users.usernameHistory(uid).single()
        assertEquals(old to new, entry.oldUsername to entry.newUsername)

        val (other, _) = newUser("Dan")
        // A username another user already holds is refused.
        assertTrue(users.changeUsername(other, new).isFailure)
    }

    @Test
    fun profilePhotoUpload() = runBlocking {
        val (uid, _) = newUser("Eve")
        // An 800 by 600 PNG is registered as the content behind the uri, so uploadAvatar reads
        // real image bytes from the shadow content resolver.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val uri = Uri.parse("content://com.example.test/photo.png")
        shadowOf(TestSupport.app.contentResolver).registerInputStream(uri, ByteArrayInputStream(png.toByteArray()))
        val (full, thumb) = container.userRepository.uploadAvatar(uid, uri).getOrThrow()

        // The full-size URL is a storage view URL that uses the uid as the file id.
        assertTrue(full.contains("/files/$uid/view"))
        assertEquals(full, cloud("users", uid)["photoUrl"])
        assertEquals(thumb, container.userPreferencesRepository.photoThumbUrl.first())
        assertEquals(full, container.userPreferencesRepository.profileImageUrl.first())
        // Storage lives for the whole process, so the file is removed before another run uploads
        // under the same id.
        container.appwriteStorage.deleteFile("avatars", uid)
    }

    @Test
    fun preferencesDefaults() = runBlocking {
        val prefs = container.userPreferencesRepository
        assertEquals("sections", prefs.habitGroupingStyle.first())
        assertEquals("name", prefs.friendSortOrder.first())
        assertEquals("Time to check in", prefs.reminderPhrase.first())
        assertEquals(emptySet<Int>(), prefs.quietDays.first())
        assertEquals("20:00", prefs.notificationTime.first())
        assertFalse(prefs.notificationEnabled.first())
        assertTrue(prefs.hapticEnabled.first())
        assertFalse(prefs.is24HourFormat.first())
        assertEquals(25 to 5, prefs.focusWorkDuration.first() to prefs.focusBreakDuration.first())
        assertEquals("moss", prefs.avatarColor.first())
        // The concatenation is empty only if all five values are empty.
        assertEquals("", prefs.displayName.first() + prefs.email.first() + prefs.username.first() + prefs.inviteCode.first() + prefs.photoThumbUrl.first())
        assertNull(prefs.pendingInviteCode.first())
        assertEquals(0, prefs.lastNotifiedRequestCount.first())
        assertFalse(prefs.isDarkMode.first())
    }

    @Test
    fun preferencesRoundTrip() = runBlocking {
        val prefs = container.userPreferencesRepository
        prefs.setHabitGroupingStyle("flat")
        prefs.setFriendSortOrder("streak")
        prefs.setReminderPhrase("Go")
        prefs.setQuietDays(setOf(1, 7))
        prefs.setNotificationEnabled(true)
        prefs.setNotificationTime("07:15")
        prefs.setHapticEnabled(false)
        prefs.setIs24HourFormat(true)
        prefs.setFocusWorkDuration(50)
        prefs.setFocusBreakDuration(10)
        prefs.setLastNotifiedRequestCount(3)
        prefs.setPendingInviteCode("ABC234")
        // The arguments are positional; the assertion below lists them in the same order to show
        // which flow each one feeds.
        prefs.updateProfile("Fay", "fay@mail.example", "full", "fay", "XYZ789", "thumb", "sky", "hi")

        assertEquals(listOf("flat", "streak", "Go"), listOf(prefs.habitGroupingStyle.first(), prefs.friendSortOrder.first(), prefs.reminderPhrase.first()))
        assertEquals(setOf(1, 7), prefs.quietDays.first())
        assertTrue(prefs.notificationEnabled.first() && !prefs.hapticEnabled.first() && prefs.is24HourFormat.first())
        assertEquals("07:15", prefs.notificationTime.first())
        assertEquals(listOf(50, 10, 3), listOf(prefs.focusWorkDuration.first(), prefs.focusBreakDuration.first(), prefs.lastNotifiedRequestCount.first()))
        assertEquals("ABC234", prefs.pendingInviteCode.first())
        assertEquals(listOf("Fay", "fay@mail.example", "full", "fay", "XYZ789", "thumb", "sky", "hi"),
            listOf(prefs.displayName.first(), prefs.email.first(), prefs.profileImageUrl.first(), prefs.username.first(),
                prefs.inviteCode.first(), prefs.photoThumbUrl.first(), prefs.avatarColor.first(), prefs.statusMessage.first()))

        prefs.setPendingInviteCode(null)
        // Setting the pending code to null removes it. clearProfileCache sends the profile fields
        // back to their defaults, such as the avatar colour "moss".
        prefs.clearProfileCache()
        assertNull(prefs.pendingInviteCode.first())
        assertEquals("moss", prefs.avatarColor.first())
        assertEquals("", prefs.displayName.first())
    }
}
