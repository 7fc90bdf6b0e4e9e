/*
 * Names the four states an execution status can take.
 */
package com.sollarex.qa.domain

enum class ExecutionStatus { PENDING, IN_PROGRESS, COMPLETED, FAILED }
