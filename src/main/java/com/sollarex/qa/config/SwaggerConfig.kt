/*
 * Builds Swagger 2 documentation from handlers whose class carries @Api, so controllers without
 * that annotation stay out of the docs. Parameters annotated with @AuthenticationPrincipal are
 * dropped from the documented signatures because Spring Security fills them in, not the client.
 */
package com.sollarex.qa.config

import io.swagger.annotations.Api
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.security.core.annotation.AuthenticationPrincipal
import springfox.documentation.builders.RequestHandlerSelectors
import springfox.documentation.service.ApiInfo
import springfox.documentation.service.Contact
import springfox.documentation.spi.DocumentationType
import springfox.documentation.spring.web.plugins.Docket
import springfox.documentation.swagger2.annotations.EnableSwagger2

@EnableSwagger2
@Configuration
class SwaggerConfig {

    /**
     * select() narrows the handlers and build() returns the Docket, so apiInfo is set on the
     * finished Docket.
     */
    @Bean
    fun api(): Docket =
        Docket(DocumentationType.SWAGGER_2)
            .ignoredParameterTypes(AuthenticationPrincipal::class.java)
            .select()
            .apis(RequestHandlerSelectors.withClassAnnotation(Api::class.java))
            .build()
            .apiInfo(apiInfo())

    /**
     * Only the title, version and contact are filled in; every other field is left null or empty.
     */
    private fun apiInfo() = ApiInfo(
        "Groovy execution app",    // title
        null,                               // description
        "v1",                               // version
        null,                               // terms of service url
        Contact("Example Maintainer", null, "maintainer@mail.example"),                           // contact
        null,                               // license
        null,                               // license url
        emptyList()                         // vendor extensions
    )

}
