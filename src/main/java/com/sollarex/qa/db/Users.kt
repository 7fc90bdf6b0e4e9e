package com.sollarex.qa.db

import org.jetbrains.exposed.sql.Table

object Users : Table() {
    /**
     * The unique index lets ExecutionsData reference id, even though username is the primary key.
     */
    val id = integer("id").uniqueIndex()
    val username = varchar("username", length = 16)
    val password= varchar("password", length = 16) // use salt and hash in the real world

    override val primaryKey = PrimaryKey(username, name = "PK_User_Username")
}
