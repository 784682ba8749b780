/*
 * Declares the Room database that stores NetSpeed rows and exposes it as one shared instance, from
 * which callers reach the table's DAO.
 */
package ralretia.tech.speedtest.persistence

import android.app.Application

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import ralretia.tech.speedtest.models.NetSpeed

@Database(entities = [NetSpeed::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun getNetSpeedDao(): NetSpeedDao

    companion object {
        private const val DATABASE_NAME = "app_db"
        /**
         * Only read and written inside the synchronized getInstance.
         */
        private var db: AppDatabase? = null

        /**
         * Lazily builds one shared database, reused on later calls; synchronized, so concurrent
         * first calls build it once.
         */
        @Synchronized
        fun getInstance(application: Application): AppDatabase {
            if (db == null) {
                // Room wipes and recreates the tables when the schema version changes with no
                // migration, so stored results are lost.
                db = Room.databaseBuilder(application.applicationContext,
                    AppDatabase::class.java, DATABASE_NAME)
                    .fallbackToDestructiveMigration()
                    .build()
            }
            return db!!
        }
    }
}
