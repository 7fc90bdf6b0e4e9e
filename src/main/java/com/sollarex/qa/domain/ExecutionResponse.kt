/*
 * Reports a status for an id; result is nullable, so it may be absent.
 */
package com.sollarex.qa.domain

data class ExecutionResponse(
    val id: String,
    val status: ExecutionStatus,
    val result: String?
)
