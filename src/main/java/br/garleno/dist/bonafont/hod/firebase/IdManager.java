/*
 * Sends the device's Firebase push token to the backend. syncWithBackend posts the token kept in
 * the static field, or, when it is null or empty, first asks FirebaseInstanceId for one and keeps
 * it. Posting goes through ProfileService, and neither step reports back to the caller.
 */
package br.garleno.dist.bonafont.hod.firebase;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import br.garleno.dist.bonafont.hod.service.ProfileService;
import br.garleno.dist.bonafont.hod.service.ResponseWrapper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the push token and registers it with the backend for the logged-in user.
 */
public class IdManager {

    private static final String TAG = "IdManager";

    /**
     * Written here after a successful Firebase lookup; while it holds a non-empty value, later
     * syncs skip the lookup and post it directly.
     */
    public static String token;

    /**
     * Fetches the token first when none is known yet. The result is only logged.
     */
    public static void syncWithBackend(final Context context) {
        if (token != null && !token.isEmpty()) {
            postToken(context, token);
            return;
        }

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    // A failed task or a null result leaves the kept token unchanged, so the next
                    // sync asks Firebase again.
                    if (!task.isSuccessful() || task.getResult() == null) {
                        Log.w(TAG, "Push token unavailable", task.getException());
                        return;
                    }
                    token = task.getResult().getToken();
                    postToken(context, token);
                });
    }

    private static void postToken(Context context, String pushToken) {
        new ProfileService(context).postPushToken(pushToken, new Callback<ResponseWrapper<String>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<String>> call, Response<ResponseWrapper<String>> response) {
                // A 2xx answer whose body is missing or whose getSuccess() is false is also logged
                // as not registered, together with its HTTP code.
                if (!response.isSuccessful() || response.body() == null || !response.body().getSuccess()) {
                    Log.w(TAG, "Push token not registered: HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<String>> call, Throwable t) {
                Log.w(TAG, "Push token not registered", t);
            }
        });
    }
}
