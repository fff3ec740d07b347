/*
 * Builds the Retrofit client for AppInfoApi from a base URL held in string resources. An OkHttp
 * client with a 30-second connect timeout, a hostname verifier and an interceptor that adds JSON
 * Accept and Content-Type headers is paired with a lenient Gson converter. The base URL and the
 * API type are checked before the proxy is created, so a bad configuration fails when createApi
 * runs rather than on the first request.
 */
package app.network;

import android.app.Activity;
import android.content.Context;

import com.nazhino.camicviewer.R;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import app.api.AppInfoApi;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class ApiClientFactory {
    public Context context;
    public Activity activity;

    /**
     * The activity also serves as the context used to read the base URL resource.
     */
    public ApiClientFactory(Activity activity) {
        this.context = activity;
        this.activity = activity;
    }

    public AppInfoApi createApi() {
        String usersBaseUrl = context.getResources().getString(R.string.users_base_url);

        // Any failure while building the client is rethrown unchecked, so createApi never returns
        // an API backed by a half-built client.
        OkHttpClient client;
        try {
            //================================== Set client builder
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

            clientBuilder.hostnameVerifier(new ApiHostnameVerifier(this));

            clientBuilder.connectTimeout(30, TimeUnit.SECONDS);

            // Set headers
            Interceptor headerInterceptor = chain -> {
                Request request = chain.request();
                if (request == null) {
                    throw new NullPointerException();
                } else {
                    Request.Builder requestBuilder = request.newBuilder();
                    requestBuilder.addHeader("Accept", "application/json");
                    requestBuilder.addHeader("Content-Type", "application/json");
                    Request jsonRequest = requestBuilder.build();
                    // Continues the chain with the rewritten request.
                    return chain.proceed(jsonRequest);
                }
            };

            clientBuilder.addInterceptor(headerInterceptor);

            client = clientBuilder.build();
        }catch (Exception exception){
            throw new RuntimeException(exception);
        }

        //================================== Set retrofit's converter factory
        // Lenient Gson without custom type adapters
        Gson gson = new GsonBuilder().setLenient().create();

        //================================== Make retrofit
        Objects.requireNonNull(usersBaseUrl, "baseUrl == null");
        HttpUrl baseUrl = HttpUrl.get(usersBaseUrl);
        List<String> pathSegments = baseUrl.pathSegments();
        // Retrofit resolves relative paths against the base URL, so its path must end in a slash.
        // Such a path has an empty last segment and passes, while a path ending in a name fails
        // here.
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
        }
        GsonConverterFactory converterFactory = GsonConverterFactory.create(gson);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(converterFactory).build();

        //================================== Create the API proxy
        if (!AppInfoApi.class.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        if (AppInfoApi.class.getInterfaces().length > 0) {
            throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
        }
        // Every AppInfoApi call made on the returned proxy is routed through retrofit.
        return retrofit.create(AppInfoApi.class);
    }
}
