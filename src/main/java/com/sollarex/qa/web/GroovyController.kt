/*
 * Exposes two JSON endpoints under /groovy for an authenticated user: one accepts code for
 * execution and one reports on it afterwards. A submission is wrapped with the caller's user id
 * and handed to ExecutionService, and only the new request id goes back. The client then polls
 * status with that id, which is checked as a UUID before the service is asked.
 */
package com.sollarex.qa.web

import com.sollarex.qa.domain.AppUser
import com.sollarex.qa.domain.ExecutionRequest
import com.sollarex.qa.domain.ExecutionResponse
import com.sollarex.qa.domain.SubmitRequest
import com.sollarex.qa.domain.SubmitResponse
import com.sollarex.qa.service.ExecutionService

import io.swagger.annotations.Api
import io.swagger.annotations.ApiResponse
import io.swagger.annotations.ApiResponses

import java.util.UUID

import org.springframework.http.HttpStatus
import org.springframework.security.core.annotation.AuthenticationPrincipal
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController
import org.springframework.web.server.ResponseStatusException

@RestController
@RequestMapping("/groovy", produces = ["application/json"])
@Api(description = "Groovy execution controller")
class GroovyController(
    private val service: ExecutionService
) {

    @PostMapping("/submit")
    @ApiResponses(ApiResponse(code = 200, message = "OK"))
    fun submit(@AuthenticationPrincipal user: AppUser, @RequestBody request: SubmitRequest): SubmitResponse {
        // The user id comes from the security principal rather than the request body, so each
        // submission is recorded under whoever is authenticated.
        val response = service.submitRequest(ExecutionRequest(user.id, request.code))
        return SubmitResponse(response.id)
    }

    @GetMapping("/status")
    @ApiResponses(
        ApiResponse(code = 200, message = "OK"),
        ApiResponse(code = 400, message = "Request ID is invalid"),
        ApiResponse(code = 404, message = "Request with given ID doesn't exist")
    )
    fun status(@AuthenticationPrincipal user: AppUser, @RequestParam id: String): ExecutionResponse {
        val uuid = parseUUID(id)
        // The service gets both the request id and the caller's id, and any null result is
        // reported as 404.
        return service.queryStatus(uuid, user.id) ?: throw ResponseStatusException(HttpStatus.NOT_FOUND)
    }

    /**
     * Any parse failure becomes 400. For example, "abc" makes UUID.fromString throw
     * IllegalArgumentException, and the client sees a bad request rather than a server error.
     */
    private fun parseUUID(id: String): UUID {
        try {
            return UUID.fromString(id)
        } catch (e: Exception) {
            throw ResponseStatusException(HttpStatus.BAD_REQUEST)
        }
    }
}
