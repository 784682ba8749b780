package com.dorlator.server;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends a single probe request for a fixed package and the "Splash" space, and waits for its
 * answer, so it must not be called on the main thread.
 */
public class CheckServer {

    String messageError = "";

    public String checkServer() {
        Call<List<AdsChild>> call = RetrofitInstance.getmRetrofit()
                .create(ServiceApi.class).getSpace("com.ralretia.stickers.heart.crown.camera.photoeditor", "Splash");

        // The callback runs later on Retrofit's callback thread and only then writes messageError.
        CountDownLatch answered = new CountDownLatch(1);
        call.enqueue(new Callback<List<AdsChild>>() {
            @Override
            public void onResponse(Call<List<AdsChild>> call, Response<List<AdsChild>> response) {
                messageError = "SUCCESS";
                answered.countDown();
            }

            @Override
            public void onFailure(Call<List<AdsChild>> call, Throwable t) {
                messageError = t.getMessage();
                answered.countDown();
            }
        });

        // Returns this probe's answer, once the callback has written it.
        try {
            answered.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return messageError;
    }
}
