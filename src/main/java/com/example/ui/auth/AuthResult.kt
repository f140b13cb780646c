/*
 * Models the two outcomes an auth call returns. Screens branch on them with an exhaustive when, as
 * ResetPasswordScreen does.
 */
package com.example.ui.auth

/**
 * Outcome of an auth call. Success carries the signed-in user, or only a message for calls that
 * sign no one in (password reset).
 */
sealed class AuthResult {
    /**
     * photoUrl and successMessage default to empty strings, so callers can leave them out.
     */
    data class Success(
        val userId: String,
        val displayName: String,
        val email: String,
        val photoUrl: String = "",
        val successMessage: String = ""
    ) : AuthResult()

    /**
     * ResetPasswordScreen shows message to the user unchanged.
     */
    data class Error(val message: String) : AuthResult()
}
