/*
 * Declares three GET endpoints resolved against the client's base URL. Each returns an unparsed
 * ResponseBody that callers must decode themselves.
 */
package ralretia.tech.speedtest.models

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET

interface APIService {
    @GET("servers?engine=js")
    fun getApiSpeedtest(): Call<ResponseBody>
    @GET("getAllCategory.php")
    fun getCategory(): Call<ResponseBody>
    @GET("getAllStoryBook.php")
    fun getStoryBook(): Call<ResponseBody>

}
