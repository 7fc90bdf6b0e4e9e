/*
 * Finds a user by username in the Users table inside a read-only transaction. It builds an AppUser
 * from the first matching row and logs it. When no row matches, it throws
 * UsernameNotFoundException.
 */
package com.sollarex.qa.service

import com.sollarex.qa.db.Users
import com.sollarex.qa.domain.AppUser
import org.jetbrains.exposed.sql.select
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.security.core.userdetails.UserDetails
import org.springframework.security.core.userdetails.UserDetailsService
import org.springframework.security.core.userdetails.UsernameNotFoundException
import org.springframework.transaction.annotation.Transactional

open class AppUserDetailsService : UserDetailsService {

    private val log: Logger = LoggerFactory.getLogger(javaClass)

    @Transactional(readOnly = true)
    override fun loadUserByUsername(username: String): UserDetails {
        return Users.select {
            Users.username eq username
        }.firstOrNull()?.let {
            val user = AppUser(it[Users.id], username, it[Users.password])
            log.info("Found user: id = {}, username = {}", user.id, user.username)
            // This return leaves loadUserByUsername itself, so the elvis throw runs only when
            // firstOrNull found no row.
            return user
        } ?: throw UsernameNotFoundException("User not found: $username")
    }
}
