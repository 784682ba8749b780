package com.dorlator.server;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends a single probe request for a fixed package and the "Splash" space.
 */
public class CheckServer {

    String messageError = "";

    public String checkServer() {
        Call<List<AdsChild>> callback;
        callback = RetrofitInstance.getmRetrofit()
                .create(ServiceApi.class).getSpace("com.ralretia.stickers.heart.crown.camera.photoeditor", "Splash");

        // The callback runs later on Retrofit's callback thread and only then writes messageError.
        callback.enqueue(new Callback<List<AdsChild>>() {
            @Override
            public void onResponse(Call<List<AdsChild>> call, Response<List<AdsChild>> response) {
                messageError = "SUCCESS";
            }

            @Override
            public void onFailure(Call<List<AdsChild>> call, Throwable t) {
                messageError = t.getMessage();
            }
        });

        // Returns whatever messageError holds when this line runs, which is "" on the first call.
        return messageError;
    }
}
