/*
 * Holds one process-wide Room database for user_info, built once by initInstance from an
 * Application context and returned by getInstance; allowMainThreadQueries lets DAO calls run on
 * the UI thread.
 */
package com.ixvolio.mallsdk.account

import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [UserInfoEntry::class], version = MallRoomDataBase.DATABASE_VERSION, exportSchema = false)
abstract class MallRoomDataBase : RoomDatabase() {

    abstract fun userInfoDao(): UserInfoDao

    companion object {

        const val DATABASE_VERSION = 1

        @Volatile
        private var INSTANCE: MallRoomDataBase? = null

        /**
         * Double-checked locking: once the database is built, the volatile read skips the lock,
         * and the inner null check stops two threads from both building it.
         */
        fun initInstance(application: Application): MallRoomDataBase =
                INSTANCE ?: synchronized(this) {
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(application.applicationContext,
                            MallRoomDataBase::class.java,
                            "idolyx_database")
                            .allowMainThreadQueries().build()
                    INSTANCE!!
                }

        fun getInstance(): MallRoomDataBase = INSTANCE!!

    }
}
