/*
 * Gson fills externalIp from the JSON key "ip" in the response.
 */
package ralretia.tech.speedtest.models

import com.google.gson.annotations.SerializedName

data class ExternalNetworkIp(
    @SerializedName("ip")
    val externalIp: String
)
