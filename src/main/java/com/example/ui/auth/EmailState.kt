/*
 * Lists the states of the sign-up email check, each shown as helper text under the email field.
 */
package com.example.ui.auth

enum class EmailState { CHECKING, AVAILABLE, TAKEN, INVALID, ERROR }
