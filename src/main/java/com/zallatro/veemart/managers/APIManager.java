/*
 * Builds one Retrofit APIService and caches it until the stored perishable token or the base-URL
 * setting differs from the values last seen. getApiService compares both against static fields,
 * records any new value and calls createAPIService. createAPIService wires an OkHttp client with a
 * logger and a header interceptor, plus a Gson that maps only @Expose fields, and stores the
 * service on the single instance. The interceptor reads the static token when each request runs,
 * not when the client is built.
 */
package com.zallatro.veemart.managers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zallatro.veemart.BuildConfig;
import com.zallatro.veemart.services.APIService;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Singleton holding the Retrofit API service. The service is rebuilt
 * whenever the stored perishable token changes.
 */
public class APIManager {

    private static APIManager ourInstance = new APIManager();
    private APIService service;
    /**
     * Token the current service was built for; the interceptor adds it to requests only when it is
     * non-empty.
     */
    private static String token = "";
    /**
     * Starts null, so the first call always differs from the URL setting and forces a build.
     */
    private static String baseUrl;

    private APIManager() {
    }

    public static APIService getApiService(Context context) {
        boolean needToRecreate = false;
        if (!SharedPreferenceManager.getInstance().getPerishableToken(context).equals(token)) {
            // changed token
            token = SharedPreferenceManager.getInstance().getPerishableToken(context);
            needToRecreate = true;
        }
        // the base URL setting: the system property "veemart.api.url", else the shop's own host
        String url = System.getProperty("veemart.api.url", "https://app.shopapp.example/api/");
        if (!url.equals(baseUrl)) {
            baseUrl = url;
            needToRecreate = true;
        }
        // Rebuilds when no service exists yet or either input changed, e.g. after login replaces
        // an empty token with a real one.
        if (ourInstance.service == null || needToRecreate) {
            createAPIService();
        }
        return ourInstance.service;
    }

    private static void createAPIService() {
        // logger, in debug builds only
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        // BODY logs full request and response bodies in debug builds; release builds log nothing.
        logger.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // header, plus the token as a query parameter when one is set
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request =  chain.request();
                Request.Builder requestBuilder = request.newBuilder()
                        .addHeader("User-Agent" , "Shopapp-Android-App")
                        .addHeader("Content-Type" , "Application/json");
                // With a token set, every request URL gets an extra "token" query parameter next
                // to its own parameters.
                if (!token.equals("")) {
                    requestBuilder.url(
                            request.url().newBuilder().addQueryParameter("token" , token)
                            .build()
                    );
                }

                request = requestBuilder.build();
                return chain.proceed(request);
            }
        };

        // Interceptors run in the order added, so the logger sees the request before the headers
        // and token parameter are attached.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(logger)
                .addInterceptor(headerInterceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        // Fields without @Expose are skipped in both directions, and dates must match this
        // pattern, which has no time zone.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();

        Converter.Factory gsonConverterFactory = GsonConverterFactory.create(gson);

        // Retrofit rejects a base URL that does not end with '/', throwing when the builder runs.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(gsonConverterFactory)
                .build();

        ourInstance.service = retrofit.create(APIService.class);
    }
}
