/*
 * Room data-access interface for the net_speed table, with two observable listings in different
 * orders, a one-shot host lookup, and single-row insert, update and delete.
 */
package ralretia.tech.speedtest.persistence

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import ralretia.tech.speedtest.models.NetSpeed

@Dao
interface NetSpeedDao {

    /**
     * Grouped by type, newest first within each type.
     */
    @Query("SELECT * FROM net_speed ORDER BY type, date DESC")
    fun getResultTestOrderByType() : LiveData<List<NetSpeed>>

    /**
     * These LiveData queries re-emit whenever the table changes.
     */
    @Query("SELECT * FROM net_speed order by date DESC")
    fun getResultTestOrderByDate() : LiveData<List<NetSpeed>>

    /**
     * The host is a LIKE pattern, so a caller may pass % wildcards, and SQLite matches ASCII
     * letters case-insensitively.
     */
    @Query("SELECT * FROM net_speed WHERE host LIKE :host")
    suspend fun getResultByHost(host: String) : List<NetSpeed>

    @Insert
    fun insertResultTest(network: NetSpeed)

    @Update
    fun updateResultTest(network: NetSpeed)

    @Delete
    fun deleteResultTest(network: NetSpeed)
}
