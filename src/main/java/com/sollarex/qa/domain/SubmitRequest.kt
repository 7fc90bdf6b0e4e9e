/*
 * Holds only a code string, with no user id, unlike ExecutionRequest.
 */
package com.sollarex.qa.domain

data class SubmitRequest(
    val code: String
)
