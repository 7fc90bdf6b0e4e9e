/*
 * Carries only a string id, the same type as ExecutionResponse's id.
 */
package com.sollarex.qa.domain

data class SubmitResponse(
    val id: String
)
