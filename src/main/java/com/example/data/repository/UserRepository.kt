package com.example.data.repository

import io.appwrite.models.Document

/**
 * The uid comes from the caller, not the document. Missing fields become empty strings, and
 * avatarColor becomes "moss", matching UserProfile's default.
 */
private fun Document<Map<String, Any>>.toProfile(uid: String) = UserProfile(
    uid = uid,
    displayName = data["displayName"]?.toString() ?: "",
    username = data["username"]?.toString() ?: "",
    email = data["email"]?.toString() ?: "",
    photoUrl = data["photoUrl"]?.toString() ?: "",
    photoThumbUrl = data["photoThumbUrl"]?.toString() ?: "",
    inviteCode = data["inviteCode"]?.toString() ?: "",
    avatarColor = data["avatarColor"]?.toString() ?: "moss",
    statusMessage = data["statusMessage"]?.toString() ?: ""
)
