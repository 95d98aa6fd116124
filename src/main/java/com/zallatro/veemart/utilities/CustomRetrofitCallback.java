package com.zallatro.veemart.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zallatro.veemart.models.response.APIBaseResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that calls exactly one of {@link #success} and {@link #error} for each
 * request, on the main thread. Network failures, HTTP errors and answers the server marks as
 * failed all end in {@link #error} with readable text.
 */
public abstract class CustomRetrofitCallback<T extends APIBaseResponseModel> implements Callback<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final Context context;

    public CustomRetrofitCallback(Context context) {
        this.context = context;
    }

    public abstract void success(T response);

    public abstract void error(String message);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        final T body = response.body();
        if (!response.isSuccessful()) {
            post(null, errorMessage(response));
        } else if (body == null) {
            post(null, "The server sent an empty answer.");
        } else if (body.isError()) {
            String message = body.getMessage();
            post(null, message == null || message.isEmpty() ? "The request failed." : message);
        } else {
            post(body, null);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        post(null, "Unable to reach the server. Please check your internet connection.");
    }

    private void post(final T body, final String message) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (message == null) {
                    success(body);
                } else {
                    error(message);
                }
            }
        });
    }

    private static String errorMessage(Response<?> response) {
        try {
            String text = response.errorBody() == null ? "" : response.errorBody().string();
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            if (json.has("message") && !json.get("message").isJsonNull()) {
                return json.get("message").getAsString();
            }
        } catch (Exception ignored) {
            // not a JSON answer: fall back to the status below
        }
        return "Server error (" + response.code() + "). Please try again later.";
    }
}
