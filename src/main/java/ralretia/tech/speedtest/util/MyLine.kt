/*
 * Mutable state of one animated line: x span, row, speeds, length and colour.
 */
package ralretia.tech.speedtest.util

data class MyLine(
    var start: Float,
    var end: Float,
    var y: Float,
    var velocity: Float,
    var baseVelocity: Float,
    var size: Float,
    var color: Int,
)
