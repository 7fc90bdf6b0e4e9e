package com.sollarex.qa.service

import com.sollarex.qa.domain.ExecutionRequest
import java.util.UUID

object RequestIdGenerator {
    fun generateId(request: ExecutionRequest): UUID = UUID.randomUUID()
}
