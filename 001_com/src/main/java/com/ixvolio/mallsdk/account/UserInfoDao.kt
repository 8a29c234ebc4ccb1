/*
 * Reads, replaces and deletes the single user_info row keyed 'active_user'; REPLACE makes insert
 * overwrite that row, and getCurrentUserInfo returns null when none exists.
 */
package com.ixvolio.mallsdk.account

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface UserInfoDao {
    @Query("SELECT * FROM user_info WHERE `key` = 'active_user' LIMIT 1")
    fun getCurrentUserInfo(): UserInfoEntry?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(userInfo: UserInfoEntry)

    @Query("DELETE FROM user_info WHERE `key` = 'active_user'")
    fun deleteActiveUser()
}
