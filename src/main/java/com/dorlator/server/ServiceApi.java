/*
 * Declares the GET get-space.php call, passing packageName and spaceName as query parameters,
 * answered as an AdsChild list.
 */
package com.dorlator.server;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ServiceApi {
    @GET("get-space.php")
Call<List<AdsChild>> getSpace(@Query("packageName") String packageName, @Query("spaceName") String spaceName);
}
