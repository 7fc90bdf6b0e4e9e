package com.sollarex.qa.service

import com.sollarex.qa.domain.ExecutionRequest
import java.util.UUID

object RequestIdGenerator {
    private val cache = mutableMapOf<Int, UUID>()
    fun generateId(request: ExecutionRequest) = cache.computeIfAbsent(request.code.hashCode()) { UUID.randomUUID() }
}
