/*
 * Describes one network host, with constructors that fill defaults for omitted fields.
 */
package ralretia.tech.speedtest.models

data class MyNetwork(
    val host: String,
    val ip: String,
    var externalIp: String?,
    val type: Int,
    val isOpen: Boolean)
{
    constructor(host: String, ip: String, externalIp: String?, type: Int): this(host, ip, externalIp, type, false)
    /**
     * Host-only form: ip and externalIp become "invalid" and type becomes -1.
     */
    constructor(host: String, isOpen: Boolean): this(host, "invalid", "invalid", -1, isOpen)
}
