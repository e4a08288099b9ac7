/*
 * Creates the Retrofit IBackendApi clients. build() stores a client without credentials in the
 * static api field. build(timeout, listener) checks connectivity, then reuses or requests an OAuth
 * token and hands an authenticated client to the listener. execute() and nonAuthenticated()
 * enqueue calls; execute turns refused answers and failures without a message into readable text
 * through the two getMessage overloads. The token and its URL are static, so every instance
 * returned by getInstance shares them.
 */
package br.garleno.dist.bonafont.hod.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.TimeUnit;

import br.garleno.dist.bonafont.hod.Constants;
import br.garleno.dist.bonafont.hod.interfaces.RequestListener;
import br.garleno.dist.bonafont.hod.model.OAuth;
import br.garleno.dist.bonafont.hod.service.IBackendApi;
import br.garleno.dist.bonafont.hod.service.ValidationService;
import br.garleno.dist.bonafont.hod.utils.InternetUtils;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client on Constants.BASE_URL as it is at build time. build(timeout, listener) first gets an
 * OAuth token from ValidationService and keeps it in memory until OAuth.validate() fails or BASE_URL changes.
 * Callbacks run on the main thread. execute() hands every HTTP answer to onResponse except 401 and 403 (the user
 * or the action is refused), whose "Mensagem" reaches onFailure.
 */
public class ApiHelper {

    /**
     * Client without the Authorization header, set by build().
     */
    public static IBackendApi api;

    /**
     * Paired with oAuthUrl, the BASE_URL read when this token was requested; both are set together
     * in the postAuth success branch.
     */
    private static OAuth oAuth;
    private static String oAuthUrl;

    private final Context context;

    private ApiHelper(Context context) {
        // The application context is kept, so a helper whose request finishes later does not hold
        // on to the activity that created it.
        this.context = context.getApplicationContext();
    }

    public static ApiHelper getInstance(Context context) {
        // Each call builds a new helper; state carries over between helpers only through the
        // static fields.
        return new ApiHelper(context);
    }

    public ApiHelper build() {
        api = create(new OkHttpClient());
        return this;
    }

    public void build(final int timeout, final RequestListener listener) {
        // When offline, the listener gets the NoConnectionException message and no token request
        // is sent.
        if (!InternetUtils.hasConnection(context)) {
            listener.onError(new InternetUtils.NoConnectionException().getMessage());
            return;
        }

        // The URL is read before the asynchronous request, so the stored token is tagged with the
        // URL it was requested from even if BASE_URL changes before the answer arrives.
        final String url = Constants.BASE_URL;
        // A token is reused only when all three checks pass: it exists, it came from the current
        // BASE_URL, and validate() accepts it. Otherwise a new one is requested.
        if (oAuth != null && url.equals(oAuthUrl) && oAuth.validate()) {
            listener.onSuccess(create(timeout, oAuth));
            return;
        }

        new ValidationService(context).postAuth(new Callback<OAuth>() {
            @Override
            public void onResponse(Call<OAuth> call, Response<OAuth> response) {
                if (response.isSuccessful() && response.body() != null) {
                    oAuth = response.body();
                    oAuthUrl = url;
                    listener.onSuccess(create(timeout, oAuth));
                } else {
                    // A non-2xx answer or an empty body reaches the listener as the server's
                    // "Mensagem", or as the HTTP status text.
                    listener.onError(getMessage(response));
                }
            }

            @Override
            public void onFailure(Call<OAuth> call, Throwable t) {
                listener.onError(getMessage(t));
            }
        });
    }

    public <T> void nonAuthenticated(Call<T> call, Callback<T> callback) {
        call.enqueue(callback);
    }

    public <T> void execute(Call<T> call, final Callback<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.code() == 401 || response.code() == 403) {
                    callback.onFailure(call, new Exception(getMessage(response)));
                } else {
                    callback.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // A throwable that has a message is passed through unchanged. One without a
                // message is wrapped in an Exception that carries the no-connection text and keeps
                // the original as its cause.
                callback.onFailure(call, t.getMessage() != null ? t : new Exception(getMessage(t), t));
            }
        });
    }

    private IBackendApi create(int timeout, final OAuth token) {
        // The header value is type, a space, then the token: type "Bearer" and token "abc" give
        // "Bearer abc".
        final String authorization = token.getType() + " " + token.getToken();
        // One timeout in seconds applies to connecting, reading and writing. The interceptor sets
        // the Authorization header on every request this client sends.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("Authorization", authorization)
                        .build()))
                .build();
        return create(client);
    }

    private IBackendApi create(OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(IBackendApi.class);
    }

    /**
     * The "Mensagem" of an error body, or the HTTP status text when the body has none.
     */
    private static String getMessage(Response<?> response) {
        // A null error body, a body that is not a JSON object, or a missing "Mensagem" throws
        // inside the try and falls back to the status text. The error body is closed in every
        // case.
        try (ResponseBody body = response.errorBody()) {
            JsonObject json = JsonParser.parseString(body.string()).getAsJsonObject();
            return json.get("Mensagem").getAsString();
        } catch (Exception e) {
            return response.message();
        }
    }

    private static String getMessage(Throwable t) {
        return t.getMessage() != null ? t.getMessage() : new InternetUtils.NoConnectionException().getMessage();
    }
}
