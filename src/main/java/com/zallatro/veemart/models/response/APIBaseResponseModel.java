package com.zallatro.veemart.models.response;

import com.google.gson.annotations.Expose;

/**
 * Common part of every answer of the shop's API: a readable message and whether the server
 * declared the request failed.
 */
@SuppressWarnings({"unused"})
public class APIBaseResponseModel {
    @Expose
    private boolean error;

    @Expose
    private String message;

    public boolean isError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
