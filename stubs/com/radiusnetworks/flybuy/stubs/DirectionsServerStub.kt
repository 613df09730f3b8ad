/*
 * Parses origin and destination only as lat,lng pairs, where the real Directions API also takes
 * addresses or place IDs. The key and travel mode are ignored.
 */
package com.radiusnetworks.flybuy.stubs

import com.radiusnetworks.flybuy.sdk.data.api.ApiClient
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlin.math.roundToLong

/**
 * Stand-in for Google's Directions API, on 127.0.0.1 at a free port: a driving route's duration
 * is its straight-line distance at [metersPerSecond]. With [denying] set it answers
 * REQUEST_DENIED.
 */
class DirectionsServerStub(private val metersPerSecond: Double = 10.0) : AutoCloseable {
    @Volatile
    var denying = false
    @Volatile
    var requestCount = 0
        private set

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/maps/api/directions/json") { exchange ->
            requestCount++
            val query = queryOf(exchange)
            val (fromLat, fromLng) = query.getValue("origin").split(',').map { it.toDouble() }
            val (toLat, toLng) = query.getValue("destination").split(',').map { it.toDouble() }
            val meters = distanceMeters(fromLat, fromLng, toLat, toLng).roundToLong()
            val seconds = (meters / metersPerSecond).roundToLong()
            exchange.answer(
                200 to ApiClient.gson.toJson(if (denying) {
                    mapOf("status" to "REQUEST_DENIED", "routes" to emptyList<Any>())
                } else {
                    mapOf(
                        "status" to "OK",
                        "routes" to listOf(mapOf("legs" to listOf(mapOf(
                            "distance" to mapOf("value" to meters, "text" to "$meters m"),
                            "duration" to mapOf("value" to seconds, "text" to "$seconds s")
                        ))))
                    )
                })
            )
        }
        start()
    }
    val url = "http://127.0.0.1:${server.address.port}"

    override fun close() = server.stop(0)
}
