/*
 * Provides a single Room database, at schema version 2, holding the ActeTransfer and Categorie
 * tables and named by the application_dbtitle string resource. getInstance builds it lazily with
 * double-checked locking on the class. It then returns the same instance until destroyInstance
 * clears it. Both build paths register the same 1-to-2 migration. TEST_MODE only adds permission
 * for main-thread queries, and it is read only when an instance is built.
 */
package com.privoria.phone2phone.model.dbhelpers

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.privoria.phone2phone.R
import com.privoria.phone2phone.model.ActeTransfer
import com.privoria.phone2phone.model.Categorie

@Database(entities = [ActeTransfer::class, Categorie::class], version = 2)
abstract class ActeTransferDatabase : RoomDatabase() {
    abstract fun acteTransferDao(): ActeTransferDAO
    abstract fun categoryDao(): CategoryDAO
    companion object {
        /**
         * Volatile makes an instance written by one thread visible to others that check it outside
         * the lock.
         */
        @Volatile
        private var INSTANCE: ActeTransferDatabase? = null
        fun getInstance(context: Context): ActeTransferDatabase? {
            if (INSTANCE == null) {
                synchronized(ActeTransferDatabase::class) {
                    // Second check: another thread may have built the instance while this one
                    // waited for the lock.
                    if (INSTANCE != null) return INSTANCE
                    if(TEST_MODE) {
                        INSTANCE = Room.databaseBuilder(context.applicationContext, ActeTransferDatabase::class.java ,context.getString(R.string.application_dbtitle))
                            .addMigrations(object : Migration(1, 2) {
                                override fun migrate(database: SupportSQLiteDatabase) {
                                    // Adds the filtre column to version-1 Categorie tables. The
                                    // default value lets existing rows satisfy NOT NULL.
                                    database.execSQL("ALTER TABLE 'Categorie' ADD COLUMN 'filtre' VARCHAR(50) NOT NULL DEFAULT ''")
                                }
                            })
                            .allowMainThreadQueries()
                            .build()
                    } else {
                        INSTANCE = Room.databaseBuilder(context.applicationContext, ActeTransferDatabase::class.java ,context.getString(R.string.application_dbtitle))
                            .addMigrations(object : Migration(1, 2) {
                                override fun migrate(database: SupportSQLiteDatabase) {
                                    database.execSQL("ALTER TABLE 'Categorie' ADD COLUMN 'filtre' VARCHAR(50) NOT NULL DEFAULT ''")
                                }
                            })
                            .build()
                    }
                }
            }
            return INSTANCE
        }
        // used for test purposes
        var TEST_MODE: Boolean = false
        /**
         * The next getInstance call then builds a new instance, and TEST_MODE is read again at
         * that point.
         */
        fun destroyInstance() {
            INSTANCE = null
        }
    }
}
