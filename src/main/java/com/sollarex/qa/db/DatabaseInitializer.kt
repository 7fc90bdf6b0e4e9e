/*
 * At startup, finds every Exposed table object in the application's auto-configuration packages
 * and creates their schema. It then inserts fixed seed users. The bean is registered only when DDL
 * generation is enabled.
 */
package com.sollarex.qa.db

import org.jetbrains.exposed.sql.SchemaUtils
import org.jetbrains.exposed.sql.Table
import org.jetbrains.exposed.sql.insert
import org.slf4j.LoggerFactory
import org.springframework.boot.ApplicationArguments
import org.springframework.boot.ApplicationRunner
import org.springframework.boot.autoconfigure.AutoConfigurationPackages
import org.springframework.context.ApplicationContext
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider
import org.springframework.core.Ordered
import org.springframework.core.type.filter.AssignableTypeFilter
import org.springframework.transaction.annotation.Transactional

open class DatabaseInitializer(private val applicationContext: ApplicationContext) : ApplicationRunner, Ordered {

    companion object {
        const val DATABASE_INITIALIZER_ORDER = 0
    }

    /**
     * Order 0 places this runner before ApplicationRunners with higher order values, so the tables
     * exist before those runners touch them.
     */
    override fun getOrder(): Int = DATABASE_INITIALIZER_ORDER

    private val log = LoggerFactory.getLogger(this.javaClass)

    @Transactional
    override fun run(args: ApplicationArguments?) {
        // The DDL is logged before SchemaUtils.create runs it, so the log shows the statements
        // even if creation fails.
        discoverExposedTables(applicationContext)
            .apply { log.info("Schema generation for tables '{}'", map { it.tableName }) }
            .apply { forEach { log.info("{}", it.ddl) } }
            .toTypedArray()
            .let { tableObjects ->
                SchemaUtils.create(*tableObjects)
            }
        // Seeding runs after the tables are created, because Users must exist before rows are
        // inserted.
        populateData()
    }

    // Finds every Exposed Table object in the auto-configuration packages
    private fun discoverExposedTables(applicationContext: ApplicationContext) : List<Table> {
        // Passing false turns off the default component filters, so the single include filter
        // below decides the matches: any class assignable to Table.
        val classPathScanningCandidateComponentProvider = ClassPathScanningCandidateComponentProvider(false)
        classPathScanningCandidateComponentProvider.addIncludeFilter(AssignableTypeFilter(Table::class.java))
        val basePackages = AutoConfigurationPackages.get(applicationContext)
        return basePackages
            .flatMap { basePackage -> classPathScanningCandidateComponentProvider.findCandidateComponents(basePackage) }
            .map { bean -> Class.forName(bean.beanClassName).kotlin.objectInstance as Table }
    }

    private fun populateData() {
        // Inserts ids 1 to 5 with usernames such as user_3 and password pass_3. Any of these ids
        // or usernames already present will break the unique id index or the username primary key.
        for (i in 1..5) {
            Users.insert {
                it[id] = i
                it[username] = "user_$i"
                it[password] = "pass_$i"
            }
        }
    }
}
