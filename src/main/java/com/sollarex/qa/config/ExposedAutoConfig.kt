/*
 * Connects Exposed to Spring once the DataSource auto-configuration has run. It provides a
 * transaction manager over the application's DataSource, so Spring-managed transactions are the
 * ones Exposed statements run in. It also provides an optional schema-and-seed runner.
 */
package com.sollarex.qa.config

import com.sollarex.qa.db.DatabaseInitializer
import javax.sql.DataSource
import org.jetbrains.exposed.spring.SpringTransactionManager
import org.springframework.boot.autoconfigure.AutoConfigureAfter
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration
import org.springframework.context.ApplicationContext
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.transaction.annotation.EnableTransactionManagement

@Configuration
@AutoConfigureAfter(DataSourceAutoConfiguration::class)
@EnableTransactionManagement
class ExposedAutoConfig(private val applicationContext: ApplicationContext) {

    /**
     * Exposed statements run inside transactions that this manager opens on the injected
     * DataSource.
     */
    @Bean
    fun springTransactionManager(datasource: DataSource): SpringTransactionManager {
        return SpringTransactionManager(datasource)
    }

    /**
     * The initializer bean is created only when the property is exactly "true"; if the property is
     * absent, no schema is generated.
     */
    @Bean
	@ConditionalOnProperty(value = ["spring.exposed.generate-ddl"], havingValue = "true", matchIfMissing = false)
    fun databaseInitializer(): DatabaseInitializer =
        DatabaseInitializer(applicationContext)

}
