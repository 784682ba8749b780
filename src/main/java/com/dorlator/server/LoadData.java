/*
 * Fetches a space's ad entries for the running app: getAdChild first runs a connectivity check,
 * then, only when a connection is found, calls get-space.php through the debug or release Retrofit
 * client chosen by Constants.isDebugMode. Results reach the caller through ServerCallback from the
 * asynchronous callbacks. On success the entries go onto a fresh stack with the first entry on
 * top, and Java statements that rebuild the stack are logged under the tag toolads.
 */
package com.dorlator.server;

import android.app.Activity;
import android.util.Log;

import com.dorlator.untils.AdConstant;
import com.dorlator.untils.CheckInternetConnection;
import com.dorlator.untils.Constants;

import java.util.List;
import java.util.Stack;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoadData {


    /**
     * Replaced at the start of every getAdChild call and handed to the callback as this same
     * object, so a second call on the same LoadData starts a new stack rather than appending.
     */
    private Stack<AdsChild> list;
    public void getAdChild(Activity activity, String spaceName, ServerCallback callback) {
        list = new Stack<>();
        new CheckInternetConnection().runToCheckInternet(activity, new CheckInternetConnection.InternetCallback() {
            @Override
            public void onInternetAvailable() {
                Call<List<AdsChild>> call;

                // Debug mode asks the debug server.
                if (Constants.isDebugMode) {
                    call = RetrofitInstance.getmRetrofitDebug()
                            .create(ServiceApi.class).getSpace(activity.getPackageName(), spaceName);
                } else
                    call = RetrofitInstance.getmRetrofit()
                            .create(ServiceApi.class).getSpace(activity.getPackageName(), spaceName);


                call.enqueue(new Callback<List<AdsChild>>() {
                    @Override
                    public void onResponse(Call<List<AdsChild>> call, Response<List<AdsChild>> response) {
                        List<AdsChild> childs = response.body();
                        // Retrofit gives a null body for a non-2xx response, so an HTTP error and
                        // an empty list both end here with the same message.
                        if (childs == null || childs.size() == 0) {
                            callback.onLoadFail("CALL_API_SUCCESS_BUT_NO_CHILD_RETURN");
                            return;
                        }

                        // Pushed in reverse so the first child ends up on top of the stack
                        StringBuilder stringBuilder =  new StringBuilder("Stack<AdsChild> "+spaceName+"= new Stack<>(); \n");
                        // With entries [A, B, C] the loop pushes C, B, A, so pop returns A, then
                        // B, then C.
                        for (int i = childs.size() - 1; i >= 0; i--) {
                            list.push(childs.get(i));
                            stringBuilder.append(spaceName+".push("+childs.get(i).toString() + ");\n");
                        }
                        stringBuilder.append("adsHashMap.put(\""+spaceName+"\","+spaceName+");");
                        Log.d("toolads", stringBuilder.toString());
                        callback.onLoadDone(list);
                    }

                    @Override
                    public void onFailure(Call<List<AdsChild>> call, Throwable t) {
                        // The message passed on can be null, since Throwable.getMessage may return
                        // null.
                        callback.onLoadFail(t.getMessage());
                    }
                });
            }

            @Override
            public void onInternetDisconnected(String message) {
                // The message from the connectivity check is dropped; callers always see
                // AdConstant.textNoInternet here.
                callback.onLoadFail(AdConstant.textNoInternet);
            }
        });

    }

    public interface ServerCallback {
        void onLoadDone(Stack<AdsChild> list);

        void onLoadFail(String messageError);
    }
}
