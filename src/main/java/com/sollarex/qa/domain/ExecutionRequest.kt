/*
 * Carries a user id together with a code string.
 */
package com.sollarex.qa.domain

data class ExecutionRequest(
    val userId: Int,
    val code: String
)
