/*
 * Room entity storing one speed-test result in the net_speed table.
 */
package ralretia.tech.speedtest.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The millisecond timestamp is the key, so two results saved in the same millisecond share one
 * key.
 */
@Entity(tableName = "net_speed")
data class NetSpeed(
    var host: String,
    var type: Int,
    @PrimaryKey val date: Long,
    var internalIP: String,
    var externalIP: String,
    var ping: Float,
    var downloadSpeed: Float,
    var uploadSpeed: Float
){
    /**
     * Placeholder row: "Na" strings, type -1, 1.0f metrics, timestamped now.
     */
    constructor(): this(
            host = "Na",
            type = -1,
            date = System.currentTimeMillis(),
            internalIP = "Na",
            externalIP = "Na",
            ping = 1.0f,
            downloadSpeed = 1.0f,
            uploadSpeed = 1.0f)
}
