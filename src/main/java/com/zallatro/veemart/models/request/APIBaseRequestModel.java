/*
 * Empty common supertype that the request body models below extend.
 */
package com.zallatro.veemart.models.request;

@SuppressWarnings({"unused"})
public class APIBaseRequestModel {
}
