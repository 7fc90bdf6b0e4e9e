/*
 * Registers the ExecutionService bean, built from the TransactionTemplate and TaskExecutor that
 * the Spring context supplies, so other beans receive it by injection.
 */
package com.sollarex.qa.config

import com.sollarex.qa.service.ExecutionService
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.core.task.TaskExecutor
import org.springframework.transaction.support.TransactionTemplate

@Configuration
class AppConfig  {
    @Bean
    fun executionService(txTemplate: TransactionTemplate, taskExecutor: TaskExecutor): ExecutionService = ExecutionService(txTemplate, taskExecutor)
}
