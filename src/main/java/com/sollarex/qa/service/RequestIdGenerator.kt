package com.sollarex.qa.service

import java.util.UUID

object RequestIdGenerator {
    /**
     * Random version 4 UUID, used as row key and polling handle.
     */
    fun generateId(): UUID = UUID.randomUUID()
}
