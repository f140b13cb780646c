/*
 * Builds document IDs for friendships, blocks and daily logs by MD5-hashing joined strings into 32
 * hex characters, so repeated writes reuse one ID, and makes short invite codes from a secure
 * random source.
 */
package com.example.data.appwrite

import kotlin.random.asKotlinRandom

object AppwriteIds {
    // Deterministic pair ID regardless of who initiates
    fun friendshipId(userId1: String, userId2: String): String {
        // Sorting first makes friendshipId("b", "a") and friendshipId("a", "b") both hash "a_b".
        val (first, second) = if (userId1 < userId2) userId1 to userId2 else userId2 to userId1
        val raw = "${first}_${second}"
        val bytes = java.security.MessageDigest.getInstance("MD5").digest(raw.toByteArray())
        return bytes.joinToString("") { "%02x".format(it) }
    }

    // Generate a readable, shareable invite code.
    fun randomInviteCode(): String {
        // I, O, 0 and 1 are left out, leaving 32 symbols, so six picks give 32^6 = 1,073,741,824
        // codes.
        val chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        val random = java.security.SecureRandom().asKotlinRandom()
        return (1..6).map { chars.random(random) }.joinToString("")
    }

    // Deterministic ID per (blocker, blocked) pair
    fun blockId(blockerId: String, blockedId: String): String {
        // Order is kept, so A blocking B and B blocking A get different IDs.
        val raw = "${blockerId}_${blockedId}"
        val bytes = java.security.MessageDigest.getInstance("MD5").digest(raw.toByteArray())
        return bytes.joinToString("") { "%02x".format(it) }
    }

    // Deterministic ID per (user, date, habit).
    fun logId(userId: String, date: String, habitId: String): String {
        val raw = "${userId}_${date}_${habitId}"
        val bytes = java.security.MessageDigest.getInstance("MD5").digest(raw.toByteArray())
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
