/*
 * Talks to the server with blocking HttpURLConnection calls. get parses the response body into the
 * requested type with the shared Gson; post serializes the body and discards the response. Both go
 * through request, which builds the URL, writes any body, rejects non-2xx status and always
 * disconnects.
 */
package com.radiusnetworks.flybuy.sdk.data.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import org.threeten.bp.Instant
import org.threeten.bp.OffsetDateTime
import java.io.IOException
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL

/**
 * JSON over HTTP with the FlyBuy server at [baseUrl], the setting given to FlyBuyCore.configure.
 * Calls block: make them off the main thread.
 */
class ApiClient(private val baseUrl: String) {
    fun <T> get(path: String, type: Type): T = gson.fromJson(request("GET", path, null), type)

    fun post(path: String, body: Any) {
        request("POST", path, gson.toJson(body))
    }

    private fun request(method: String, path: String, body: String?): String {
        val connection = URL(baseUrl.trimEnd('/') + "/" + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.setRequestProperty("Content-Type", "application/json")
            body?.let {
                connection.doOutput = true
                connection.outputStream.use { out -> out.write(it.toByteArray()) }
            }
            // For example, a 404 on the config request throws "GET config failed: HTTP 404", and
            // the body is not read.
            if (connection.responseCode !in 200..299) {
                throw IOException("$method $path failed: HTTP ${connection.responseCode}")
            }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        /**
         * Uses toString, which gives ISO-8601 text for Instant and OffsetDateTime.
         */
        private val toText = JsonSerializer<Any> { src, _, _ -> JsonPrimitive(src.toString()) }

        /** Dates travel as ISO-8601 text. */
        val gson: Gson = GsonBuilder()
            .registerTypeAdapter(Instant::class.java, toText)
            .registerTypeAdapter(OffsetDateTime::class.java, toText)
            .registerTypeAdapter(Instant::class.java, JsonDeserializer { json, _, _ -> Instant.parse(json.asString) })
            .create()
    }
}
