/*
 * Entry point that starts the Spring Boot application, passing command-line arguments through to
 * Spring.
 */
package com.sollarex.qa

import org.springframework.boot.autoconfigure.SpringBootApplication
import org.springframework.boot.runApplication

@SpringBootApplication
class GroovyApplication

fun main(args: Array<String>) {
	runApplication<GroovyApplication>(*args)
}
