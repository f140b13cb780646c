/*
 * Wraps an Appwrite Account service so the UI has one entry point for Google OAuth sign-in, email
 * sign-in and sign-up, sign-out, password recovery and email verification. Each method that
 * returns AuthResult first returns an Error if the account service is null. It then runs its
 * remote calls in a fixed order, and most of them pass failures through toUserFriendlyError, so
 * callers get a display-ready message instead of an exception. Sign-in and sign-up work with the
 * service's single "current" session, reusing or deleting it before creating another. The only
 * mutable state is the password-reset timestamp, which throttles resetPassword per instance.
 */
package com.example.ui.auth

import android.content.Context
import android.util.Log

import androidx.activity.ComponentActivity

import io.appwrite.ID
import io.appwrite.enums.OAuthProvider
import io.appwrite.exceptions.AppwriteException
import io.appwrite.services.Account

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GoogleAuthClient(
    private val context: Context,
    private val account: Account?
) {
    /**
     * Epoch milliseconds of the last reset request that did not get a 429. It starts at 0, so the
     * first request's elapsed time equals the current epoch time and always passes the 30-second
     * check.
     */
    private var lastPasswordResetTimeMs: Long = 0L

    /**
     * Picks a message by exception type, then by HTTP code, then by matching text in the message.
     * The fallback is used only when nothing matches, so each caller supplies wording that fits
     * its own operation.
     */
    private fun Throwable.toUserFriendlyError(fallback: String): AuthResult.Error {
        val message = when (this) {
            is AppwriteException -> when (code) {
                // A 400 whose message mentions "password" is treated as a length failure. Any
                // other 400 gets the generic invalid-request text.
                400 -> {
                    if (this.message?.contains("password", ignoreCase = true) == true) {
                        "Password must be at least 8 characters long."
                    } else {
                        "Invalid request. Please check your information and try again."
                    }
                }
                401 -> "Invalid email or password. Please check your credentials."
                409 -> "An account with this email address already exists. Please log in instead."
                429 -> "Too many attempts. Please wait a minute and try again."
                else -> {
                    if (this.message?.contains("invalid credentials", ignoreCase = true) == true) {
                        "Invalid email or password. Please check your credentials."
                    } else if (this.message?.contains("already exists", ignoreCase = true) == true) {
                        "An account with this email address already exists. Please log in instead."
                    } else if (this.message?.contains("network", ignoreCase = true) == true || 
                               this.message?.contains("connect", ignoreCase = true) == true) {
                        "Unable to connect to server. Please check your internet connection."
                    } else {
                        fallback
                    }
                }
            }
            is UnknownHostException, is SocketTimeoutException, is IOException -> {
                "Unable to connect to server. Please check your internet connection."
            }
            else -> fallback
        }
        return AuthResult.Error(message)
    }

    /**
     * Launches Google sign-in activity via Appwrite OAuth2 session
     */
    suspend fun signInWithGoogle(): AuthResult {
        // Google sign-in needs a ComponentActivity to start the OAuth flow, so a plain application
        // context returns an Error before any network call.
        val accountService = account ?: return AuthResult.Error("Authentication service is temporarily unavailable. Please try again later.")
        val activity = context as? ComponentActivity ?: return AuthResult.Error("Unable to launch Google sign-in window. Please try again.")

        return try {
            // Create OAuth2 session (this launches the browser/flow)
            accountService.createOAuth2Session(activity, OAuthProvider.GOOGLE)
            
            // Retrieve account after session is established
            val user = accountService.get()
            
            // The fourth argument is always empty on this path.
            AuthResult.Success(
                user.id,
                user.name,
                user.email,
                ""
            )
        } catch (e: AppwriteException) {
            Log.e("GoogleAuthClient", "Google sign-in failed", e)
            e.toUserFriendlyError("Google sign-in failed. Please try again.")
        } catch (e: Throwable) {
            Log.e("GoogleAuthClient", "Google sign-in failed", e)
            e.toUserFriendlyError("Google sign-in failed. Please try again.")
        }
    }

    /**
     * Sign in with email and password
     */
    suspend fun signInWithEmail(email: String, password: String): AuthResult {
        val accountService = account ?: return AuthResult.Error("Authentication service is temporarily unavailable. Please try again later.")
        return try {
            val normalizedEmail = email.trim()

            // Fast path: if a session already exists and matches, skip the create-session call.
            try {
                val existingUser = accountService.get()
                if (existingUser.email.equals(normalizedEmail, ignoreCase = true)) {
                    return AuthResult.Success(
                        existingUser.id,
                        existingUser.name,
                        existingUser.email,
                        ""
                    )
                }
                // Different email: clean up stale session before creating a new one
                accountService.deleteSession("current")
            } catch (_: Throwable) {
                // No active session — continue to create one
            }

            // If this throws, the outer catch maps the error using the credentials fallback for
            // AppwriteException and the connection fallback for anything else.
            val session = accountService.createEmailPasswordSession(
                email = normalizedEmail,
                password = password
            )

            // Retrieve user details after session is created
            val user = try {
                accountService.get()
            } catch (_: Throwable) {
                null
            }

            AuthResult.Success(
                user?.id ?: session.userId,
                user?.name ?: normalizedEmail.substringBefore("@"),
                user?.email ?: normalizedEmail,
                ""
            )
        } catch (e: AppwriteException) {
            Log.e("GoogleAuthClient", "Email sign-in failed", e)
            e.toUserFriendlyError("Invalid email or password. Please check your credentials.")
        } catch (e: Throwable) {
            Log.e("GoogleAuthClient", "Email sign-in failed", e)
            e.toUserFriendlyError("Sign-in failed. Please check your connection and try again.")
        }
    }

    /**
     * Sign up with email and password
     */
    suspend fun signUpWithEmail(email: String, password: String, displayName: String): AuthResult {
        val accountService = account ?: return AuthResult.Error("Authentication service is temporarily unavailable. Please try again later.")
        return try {
            val normalizedEmail = email.trim()
            
            // First, remove any existing active session
            try {
                // Clearing any current session first means the automatic login below does not run
                // while another user is still signed in.
                accountService.deleteSession("current")
            } catch (_: Throwable) {
                // Ignore if no active session exists
            }

            // Create Appwrite account
            try {
                accountService.create(
                    userId = ID.unique(),
                    email = normalizedEmail,
                    password = password,
                    name = displayName
                )
            } catch (e: AppwriteException) {
                // A duplicate account returns its message directly instead of reaching the outer
                // catch. Any other Appwrite error is rethrown and mapped there with the sign-up
                // fallback.
                if (e.code == 409 || e.message?.contains("already exists", ignoreCase = true) == true) {
                    return AuthResult.Error("An account with this email address already exists. Please log in instead.")
                }
                throw e
            }
            
            // Log in automatically
            val session = accountService.createEmailPasswordSession(
                email = normalizedEmail,
                password = password
            )

            // Retrieve user details
            val user = try {
                accountService.get()
            } catch (_: Throwable) {
                null
            }

            // Send verification email (fire-and-forget)
            GlobalScope.launch {
                try {
                    accountService.createVerification("https://app.example/")
                } catch (e: Throwable) {
                    Log.e("GoogleAuthClient", "Failed to send verification email", e)
                }
            }

            // If the profile read failed, the caller-supplied displayName and the trimmed email
            // are returned in place of the server's values.
            AuthResult.Success(
                user?.id ?: session.userId,
                user?.name ?: displayName,
                user?.email ?: normalizedEmail,
                ""
            )
        } catch (e: AppwriteException) {
            Log.e("GoogleAuthClient", "Email sign-up failed", e)
            e.toUserFriendlyError("Sign-up failed. Please check your information and try again.")
        } catch (e: Throwable) {
            Log.e("GoogleAuthClient", "Email sign-up failed", e)
            e.toUserFriendlyError("Sign-up failed. Please check your connection and try again.")
        }
    }

    /**
     * Returns null both when no account service exists and when get() throws an Exception, so
     * callers cannot tell "signed out" from "request failed".
     */
    suspend fun getSignedInUserSuspend(): String? {
        return try {
            val user = account?.get()
            user?.id
        } catch (e: Exception) {
            null
        }
    }

    suspend fun reloadUser(): Boolean = true

    /**
     * Returns false in the same three cases: no service, a failed request, or an unverified email.
     */
    suspend fun isEmailVerifiedSuspend(): Boolean {
        return try {
            val user = account?.get()
            user?.emailVerification == true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Sign out (fire and forget - returns immediately)
     */
    fun signOut() {
        // The deletion runs after signOut has returned. A call made immediately afterwards may
        // still see the old session.
        GlobalScope.launch {
            try {
                account?.deleteSession("current")
            } catch (e: Exception) {
                Log.e("GoogleAuthClient", "Sign out failed", e)
            }
        }
    }

    /**
     * Request a password reset email with a 30-second local cooldown.
     */
    suspend fun resetPassword(email: String): AuthResult {
        val accountService = account ?: return AuthResult.Error("Authentication service is temporarily unavailable. Please try again later.")
        if (email.isBlank()) return AuthResult.Error("Please enter your email address first.")

        // Cooldown logic: require 30 seconds between password reset emails
        val currentTime = System.currentTimeMillis()
        // Worked example: if the last request was 12,400 ms ago, 17,600 ms remain and the message
        // shows 17s. At 29,500 ms, integer division gives 0, and coerceAtLeast raises it to 1s.
        val timeSinceLastRequest = currentTime - lastPasswordResetTimeMs
        if (timeSinceLastRequest < 30000L) {
            val remainingSeconds = ((30000L - timeSinceLastRequest) / 1000L).coerceAtLeast(1L)
            return AuthResult.Error("Please wait ${remainingSeconds}s before requesting another password reset email.")
        }

        // Success, non-429 Appwrite errors and any other failure all return the same generic
        // success text and restart the cooldown, so the caller cannot tell whether an email was
        // actually sent.
        return try {
            val normalizedEmail = email.trim()
            // Redirect URL for the password reset link
            accountService.createRecovery(normalizedEmail, "https://app.example/reset-password")
            
            // Update successful request timestamp
            lastPasswordResetTimeMs = System.currentTimeMillis()

            // Generic success message
            AuthResult.Success(
                userId = "",
                email = "",
                displayName = "",
                successMessage = "If an account exists for that email, a password reset link has been sent."
            )
        } catch (e: AppwriteException) {
            Log.e("GoogleAuthClient", "Password reset attempt", e)
            // Only a server rate limit is reported as an error, and it leaves the local timestamp
            // unchanged.
            if (e.code == 429) {
                AuthResult.Error("Too many requests. Please wait a minute and try again.")
            } else {
                // Update request timestamp anyway
                lastPasswordResetTimeMs = System.currentTimeMillis()
                
                // Generic success message
                AuthResult.Success(
                    userId = "",
                    email = "",
                    displayName = "",
                    successMessage = "If an account exists for that email, a password reset link has been sent."
                )
            }
        } catch (e: Throwable) {
            Log.e("GoogleAuthClient", "Password reset attempt failed", e)
            lastPasswordResetTimeMs = System.currentTimeMillis()
            
            // Generic success message
            AuthResult.Success(
                userId = "",
                email = "",
                displayName = "",
                successMessage = "If an account exists for that email, a password reset link has been sent."
            )
        }
    }

    /**
     * Update password after resetting with a secret token
     */
    suspend fun updatePassword(userId: String, secret: String, newPassword: String): AuthResult {
        val accountService = account ?: return AuthResult.Error("Authentication service is temporarily unavailable. Please try again later.")
        return try {
            // Update the password using the token
            accountService.updateRecovery(
                userId = userId,
                secret = secret,
                password = newPassword
            )
            
            // On success every field is empty, so the caller must already know which user reset
            // their password.
            AuthResult.Success(
                userId = "",
                email = "",
                displayName = "",
                successMessage = ""
            )
        } catch (e: Throwable) {
            Log.e("GoogleAuthClient", "Update password failed", e)
            e.toUserFriendlyError("Failed to reset password. The reset link may have expired or is invalid.")
        }
    }

    /**
     * Resend verification email to current user's email.
     */
    suspend fun resendVerificationEmail() {
        val accountService = account ?: return
        try {
            accountService.createVerification("https://app.example/")
        } catch (e: Throwable) {
            Log.e("GoogleAuthClient", "Failed to send verification email", e)
        }
    }

    /**
     * Complete the user's email verification with a given userId and secret token.
     */
    suspend fun completeEmailVerification(userId: String, secret: String): Boolean {
        val accountService = account ?: return false
        // A failure here is ignored on purpose. The result depends only on the verification state
        // read afterwards, so an already-verified account still returns true.
        try {
            accountService.updateVerification(
                userId = userId,
                secret = secret
            )
        } catch (_: Throwable) {
            // Ignored: the account may already be verified, the check below decides
        }
        return try {
            // Check the current verification state
            val user = accountService.get()
            user?.emailVerification == true
        } catch (e: Throwable) {
            Log.e("GoogleAuthClient", "Email verification failed", e)
            false
        }
    }
}
