/*
 * Suspending lookup of the caller's external IP, parsed by Gson into ExternalNetworkIp.
 */
package ralretia.tech.speedtest.api

import retrofit2.http.GET
import retrofit2.http.Query
import ralretia.tech.speedtest.models.ExternalNetworkIp

interface ApiService {
    /**
     * With a leading slash, Retrofit resolves this against the host root and ignores any base URL
     * path.
     */
    @GET("/")
    suspend fun getExternalIP(
        @Query("format") format: String
    ) : ExternalNetworkIp
}
