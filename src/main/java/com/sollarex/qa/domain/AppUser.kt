/*
 * Adapts a stored user to Spring Security's UserDetails, exposing its username and password while
 * every account-status check returns true.
 */
package com.sollarex.qa.domain

import org.springframework.security.core.GrantedAuthority
import org.springframework.security.core.userdetails.UserDetails

data class AppUser(
    val id: Int,
    private val username: String,
    private val password: String
) : UserDetails {

    /**
     * A new empty list on each call, so no authorities are granted.
     */
    override fun getAuthorities() = mutableListOf<GrantedAuthority>()

    override fun isEnabled() = true

    override fun isCredentialsNonExpired() = true

    override fun isAccountNonExpired() = true

    override fun isAccountNonLocked() = true

    override fun getUsername() = username

    override fun getPassword() = password
}
