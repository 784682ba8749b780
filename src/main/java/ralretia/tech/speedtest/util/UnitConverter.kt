package ralretia.tech.speedtest.util

object UnitConverter {

    var currentUnit: String = "Mbps"

    /**
     * Input is in Mbps and the output is in currentUnit. Unknown units pass the value through
     * unchanged.
     */
    fun convertUnit(speed: Double): Double {
        return when (currentUnit) {
            "Mbps" -> {
                speed
            }
            "MB/s" -> {
                // 8 bits make a byte, so 100 Mbps becomes 12.5 MB/s.
                speed * 0.125
            }
            "kB/s" -> {
                // Uses 1000 bits per kilobit and 8 bits per byte, so 1 Mbps becomes 125 kB/s.
                speed * 125
            }
            else -> {
                speed
            }
        }
    }

    fun convertUnitF(speed: Float): Float {
        return when (currentUnit) {
            "Mbps" -> {
                speed
            }
            "MB/s" -> {
                speed * 0.125f
            }
            "kB/s" -> {
                speed * 125f
            }
            else -> {
                speed
            }
        }
    }


}
