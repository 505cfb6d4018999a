/*
 * Converts JSON to and from objects with a lenient Gson; fromJson first reparses the text as an
 * org.json JSONObject, so input that is not a well-formed JSON object throws JSONException.
 */
package com.lormeren.smartads.configrepository

import com.google.gson.GsonBuilder

import org.json.JSONObject

object LenientGson {
    fun <T> fromJson(json: String, classOfT: Class<T>): T =
        GsonBuilder()
            .setLenient()
            .create()
            .fromJson(JSONObject(json).toString(), classOfT)

    fun toJson(src: Any): String =
        GsonBuilder()
            .setLenient()
            .create()
            .toJson(src)
}
