package com.sollarex.qa.service

import com.sollarex.qa.db.ExecutionsData
import com.sollarex.qa.domain.ExecutionRequest
import com.sollarex.qa.domain.ExecutionResponse
import com.sollarex.qa.domain.ExecutionStatus
import groovy.lang.GroovyShell
import org.jetbrains.exposed.sql.and
import org.jetbrains.exposed.sql.insert
import org.jetbrains.exposed.sql.select
import org.jetbrains.exposed.sql.update
import org.slf4j.LoggerFactory
import org.springframework.core.task.TaskExecutor
import org.springframework.transaction.annotation.Transactional
import org.springframework.transaction.support.TransactionTemplate
import java.util.UUID
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.Callable
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.function.Supplier
import javax.annotation.PreDestroy

open class ExecutionService(
    private val txTemplate: TransactionTemplate,
    private val taskExecutor: TaskExecutor
) {
    private val log = LoggerFactory.getLogger(javaClass)
    private val executor: ExecutorService by lazy {
        log.info("Initializing Groovy code executor")
        // Two worker threads and room for two queued scripts; a fifth concurrent submission is
        // rejected and reported as FAILED.
        ThreadPoolExecutor(2, 2, 0, TimeUnit.MILLISECONDS, ArrayBlockingQueue(2))
    }

    @PreDestroy
    final fun shutDown() {
        log.info("Shutting down Groovy code executor")
        // Interrupts running scripts and discards queued ones.
        executor.shutdownNow()
    }

    open fun submitRequest(request: ExecutionRequest): ExecutionResponse {
        val uuid = RequestIdGenerator.generateId()
        val st = ExecutionStatus.PENDING
        // Rejects code that does not compile before anything is stored
        GroovyShell().parse(request.code)
        // Commits the row before the executor updates it
        txTemplate.execute {
            ExecutionsData.insert {
                it[id] = uuid
                it[code] = request.code
                it[status] = st.name
                it[userId] = request.userId
                it[created] = System.currentTimeMillis()
            }
        }
        // A script the executor rejects fails like one that throws, so its row does not stay PENDING
        val task = try { executeCode(uuid, request.code) } catch (e: RejectedExecutionException) { Supplier<String> { throw e } }
        // The supplier blocks on the script's Future, so one taskExecutor thread waits per request
        // until its script ends.
        CompletableFuture.supplyAsync(task, taskExecutor).whenComplete { s: String?, throwable: Throwable? ->
            log.info("Processing result for request with id = {}", uuid, throwable)
            val status = if(throwable != null) ExecutionStatus.FAILED else ExecutionStatus.COMPLETED
            // A null message leaves any earlier result in place, because a null result is not
            // written.
            val result = if(throwable != null) throwable.message else s
            txTemplate.execute { updateStatus(uuid, status, result) }
        }
        // Returns at once with PENDING; the outcome is read later through queryStatus.
        return ExecutionResponse(uuid.toString(), st, null)
    }

    @Transactional(readOnly = true)
    open fun queryStatus(id: UUID, userId: Int): ExecutionResponse? =
        ExecutionsData.select { (ExecutionsData.id eq id) and (ExecutionsData.userId eq userId) }.firstOrNull()?.let {
            // Statuses are always stored as enum names, so valueOf can read them back.
            ExecutionResponse(id.toString(), ExecutionStatus.valueOf(it[ExecutionsData.status]), it[ExecutionsData.result])
        }

    private fun updateStatus(id: UUID, st: ExecutionStatus, res: String?) {
        log.info("Updating status of request with id = {}, status = {}", id, st)
        ExecutionsData.update({ ExecutionsData.id eq id }) {
            it[status] = st.name
            it[updated] = System.currentTimeMillis()
            if (res != null) it[result] = res
        }
    }

    private fun executeCode(id: UUID, code: String) = executor.submit(Callable {
        log.info("Executing request with id = {}", id)
        // Committed separately so pollers see IN_PROGRESS while the script is still running.
        txTemplate.execute { updateStatus(id, ExecutionStatus.IN_PROGRESS, null) }
        // A script returning null still stores a non-null result, so COMPLETED always writes one.
        GroovyShell().evaluate(code)?.toString() ?: "null"
    }).let { Supplier { it.get() } }
}
