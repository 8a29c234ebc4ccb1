/*
 * Room row of user_info mapping a string primary key to a userId; the DAO only uses the row keyed
 * 'active_user'.
 */
package com.ixvolio.mallsdk.account

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

@Entity(tableName = "user_info")
@TypeConverters(StringConverters::class)
data class UserInfoEntry(
        @PrimaryKey
        @ColumnInfo(name = "key")
        val key: String,
        @ColumnInfo(name = "userId")
        @NonNull
        var userId: String
)
