/*
 * Starts the whole application on a random port and drives the Groovy endpoints over HTTP with
 * Basic credentials. The tests check that a submitted script's status moves through IN_PROGRESS,
 * COMPLETED or FAILED. Each submission returns an id, and the status is then polled until the
 * expected value appears. One test queries the ExecutionsData table directly inside a transaction
 * to confirm that nothing was stored.
 */
package com.sollarex.qa

import com.sollarex.qa.db.ExecutionsData
import org.assertj.core.api.Assertions.assertThat
import org.jetbrains.exposed.sql.select
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.boot.test.web.client.TestRestTemplate
import org.springframework.http.HttpStatus
import org.springframework.transaction.support.TransactionTemplate
import java.util.UUID

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class GroovyApplicationTests {

    @Autowired
    lateinit var rest: TestRestTemplate

    @Autowired
    lateinit var txTemplate: TransactionTemplate

    private fun user() = rest.withBasicAuth("user_1", "pass_1")

    private fun submit(code: String) = user().postForEntity("/groovy/submit", mapOf("code" to code), Map::class.java)

    private fun status(id: Any?, user: TestRestTemplate = user()) = user.getForEntity("/groovy/status?id={id}", Map::class.java, id)

    /**
     * Polls up to 100 times, 100 ms apart, so a status has about ten seconds to appear. If the
     * status moves past the expected value unseen, the method throws after the last try.
     */
    private fun awaitStatus(id: Any?, expected: String): Map<*, *> {
        repeat(100) {
            val body = status(id).body!!
            if (body["status"] == expected) return body
            Thread.sleep(100)
        }
        throw AssertionError("Request $id never reached $expected")
    }

    @Test
    fun `running script reads IN_PROGRESS, then COMPLETED`() {
        // The two-second sleep keeps the script running long enough for a poll to see IN_PROGRESS
        // before COMPLETED.
        val id = submit("Thread.sleep(2000); 'slow'").body!!["id"]
        awaitStatus(id, "IN_PROGRESS")
        assertThat(awaitStatus(id, "COMPLETED")["result"]).isEqualTo("slow")
    }

    @Test
    fun `script that throws fails with its message`() {
        val id = submit("throw new IllegalStateException('boom')").body!!["id"]
        assertThat(awaitStatus(id, "FAILED")["result"] as String).contains("boom")
    }

    @Test
    fun `a script the executor cannot take fails instead of staying PENDING`() {
        // Five two-second scripts are sent at once. The test expects the fifth to be rejected by
        // the executor and stored as FAILED, while the fourth still completes.
        val ids = (1..5).map { submit("Thread.sleep(2000); $it").body!!["id"] }
        assertThat(awaitStatus(ids[4], "FAILED")["result"] as String).contains("RejectedExecutionException")
        awaitStatus(ids[3], "COMPLETED")
    }

    @Test
    fun `the same code sent twice gets two ids`() {
        val first = submit("1 + 1")
        val second = submit("1 + 1")
        assertThat(second.statusCode).isEqualTo(HttpStatus.OK)
        assertThat(second.body!!["id"]).isNotEqualTo(first.body!!["id"])
    }

    @Test
    fun `code that does not compile is refused and nothing is stored`() {
        // This incomplete assignment cannot compile, and the count matches rows holding exactly
        // this code.
        val code = "def x = "
        assertThat(submit(code).statusCode.is2xxSuccessful).isFalse()
        assertThat(txTemplate.execute { ExecutionsData.select { ExecutionsData.code eq code }.count() }).isZero()
    }

    @Test
    fun `status answers 400 for a bad id and 404 for an unknown one or another user's`() {
        assertThat(status("not-a-uuid").statusCode).isEqualTo(HttpStatus.BAD_REQUEST)
        assertThat(status(UUID.randomUUID()).statusCode).isEqualTo(HttpStatus.NOT_FOUND)
        val id = submit("'of user_1'").body!!["id"]
        // A real id owned by user_1 must look unknown to user_2, so the answer does not reveal
        // that the id exists.
        assertThat(status(id, rest.withBasicAuth("user_2", "pass_2")).statusCode).isEqualTo(HttpStatus.NOT_FOUND)
    }

    @Test
    fun `missing or wrong credentials get 401`() {
        // Authentication is checked before the id is parsed, so the invalid id gets 401 here, not
        // 400.
        assertThat(rest.getForEntity("/groovy/status?id=x", String::class.java).statusCode).isEqualTo(HttpStatus.UNAUTHORIZED)
        assertThat(rest.withBasicAuth("user_1", "pass_2").getForEntity("/groovy/status?id=x", String::class.java).statusCode)
            .isEqualTo(HttpStatus.UNAUTHORIZED)
    }

    @Test
    fun `api docs list the groovy endpoints`() {
        // The docs path needs credentials like any other request.
        val docs = rest.withBasicAuth("user_5", "pass_5").getForEntity("/v2/api-docs", Map::class.java).body!!
        assertThat((docs["paths"] as Map<*, *>).keys).contains("/groovy/submit", "/groovy/status")
    }
}
