/*
 * Exposed table for execution records. It stores the code, a nullable result, a status of up to 16
 * characters, the owning user through Users.id, and created and updated times as longs.
 */
package com.sollarex.qa.db

import org.jetbrains.exposed.sql.Table

object ExecutionsData : Table() {
    val id = uuid("id")
    val code = text("code")
    val result = text("result").nullable()
    val status = varchar(name = "status", length = 16)
    val userId = reference(name = "user_id", refColumn = Users.id)
    val created = long("created")
    val updated = long("updated").nullable()

    override val primaryKey = PrimaryKey(id, name = "PK_ExecutionsData_ID")
}
