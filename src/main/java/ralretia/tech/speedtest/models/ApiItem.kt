/*
 * Immutable record of one server entry. Data-class equality compares all twelve fields.
 */
package ralretia.tech.speedtest.models

data class ApiItem(
    val cc: String,
    val country: String,
    val distance: Int,
    val host: String,
    val https_functional: Int,
    val id: String,
    val lat: String,
    val lon: String,
    val name: String,
    val preferred: Int,
    val sponsor: String,
    val url: String
)
