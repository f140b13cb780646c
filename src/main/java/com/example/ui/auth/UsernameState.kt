/*
 * Lists the states of the sign-up username check, each mapped to helper text under the username
 * field.
 */
package com.example.ui.auth

enum class UsernameState { CHECKING, AVAILABLE, TAKEN, ERROR }
