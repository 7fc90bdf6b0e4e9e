/*
 * Requires HTTP Basic authentication on every request, checking credentials against users from
 * AppUserDetailsService and comparing passwords exactly as given. CSRF is disabled, so clients can
 * POST without a token.
 */
package com.sollarex.qa.config

import com.sollarex.qa.service.AppUserDetailsService
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.security.config.annotation.web.builders.HttpSecurity
import org.springframework.security.crypto.password.NoOpPasswordEncoder
import org.springframework.security.crypto.password.PasswordEncoder
import org.springframework.security.web.SecurityFilterChain

@Configuration
class SecurityConfig {

    @Bean
    fun userDetailsService(): AppUserDetailsService = AppUserDetailsService()

    // DatabaseInitializer stores the passwords as plain text (see Users)
    @Bean
    fun passwordEncoder(): PasswordEncoder = NoOpPasswordEncoder.getInstance()

    /**
     * A request without valid credentials gets 401 before any controller runs.
     */
    @Bean
    fun securityFilterChain(http: HttpSecurity): SecurityFilterChain =
        http.csrf().disable()
            .authorizeRequests().anyRequest().authenticated()
            .and().httpBasic()
            .and().build()
}
