/*
 * Builds one Retrofit client with a Gson converter and exposes its ApiService, created once when
 * the object first initialises. Every call goes through that single instance.
 */
package ralretia.tech.speedtest.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /**
     * The external-IP lookup; the system property "ipify.url" points it elsewhere.
     */
    private val BASE_URL = System.getProperty("ipify.url", "https://api.ipify.org/")

    private fun getRetrofit(): Retrofit {
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Eager creation means a malformed base URL fails on first access to ApiClient.
     */
    val apiService: ApiService = getRetrofit().create(ApiService::class.java)
}
