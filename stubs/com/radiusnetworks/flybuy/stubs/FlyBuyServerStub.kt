package com.radiusnetworks.flybuy.stubs

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.radiusnetworks.flybuy.sdk.data.api.ApiClient
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Stand-in for the FlyBuy server, on 127.0.0.1 at a free port. It serves the JSON it is given
 * (config, campaigns, open orders), answers the sites within the asked radius of a point, and
 * keeps the order and Notify events it receives. A path in [failing] answers HTTP 500.
 */
class FlyBuyServerStub : AutoCloseable {
    var config = "{}"
    var campaigns = """{"campaigns": []}"""
    var sites = "[]"
    var openOrders = "[]"
    var failing: Set<String> = emptySet()
    val requests = CopyOnWriteArrayList<String>()
    val orderEvents = CopyOnWriteArrayList<JsonObject>()
    val notifyEvents = CopyOnWriteArrayList<JsonObject>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange -> exchange.answer(route(exchange)) }
        start()
    }
    val url = "http://127.0.0.1:${server.address.port}/"

    private fun route(exchange: HttpExchange): Pair<Int, String?> {
        val path = exchange.requestURI.path.trim('/')
        val query = queryOf(exchange)
        requests += "${exchange.requestMethod} $path" + (exchange.requestURI.rawQuery?.let { "?$it" } ?: "")
        val body = exchange.requestBody.bufferedReader().readText()
        return when {
            path in failing -> 500 to null
            path == "config" -> 200 to config
            path == "notify/campaigns" -> 200 to campaigns
            path == "orders/open" -> 200 to openOrders
            path == "sites" -> 200 to ApiClient.gson.toJson(sitesNear(query))
            path.matches(Regex("orders/\\d+/events")) -> {
                orderEvents += JsonParser.parseString(body).asJsonObject
                201 to null
            }
            path == "notify/events" -> {
                JsonParser.parseString(body).asJsonObject.getAsJsonArray("events").forEach { notifyEvents += it.asJsonObject }
                201 to null
            }
            else -> 404 to null
        }
    }

    private fun sitesNear(query: Map<String, String>): List<JsonElement> {
        val latitude = query.getValue("latitude").toDouble()
        val longitude = query.getValue("longitude").toDouble()
        val radius = query.getValue("radius").toDouble()
        val perPage = query["per_page"]?.toInt() ?: Int.MAX_VALUE
        val page = query["page"]?.toInt() ?: 1
        return JsonParser.parseString(sites).asJsonArray.map { it.asJsonObject }
            .filter {
                distanceMeters(latitude, longitude, it["latitude"].asDouble, it["longitude"].asDouble) <= radius
            }
            .drop((page - 1) * perPage).take(perPage)
    }

    override fun close() = server.stop(0)
}

internal fun queryOf(exchange: HttpExchange): Map<String, String> =
    exchange.requestURI.rawQuery?.split('&')?.associate {
        val (key, value) = it.split('=', limit = 2)
        key to URLDecoder.decode(value, "UTF-8")
    } ?: emptyMap()

internal fun HttpExchange.answer(response: Pair<Int, String?>) {
    val bytes = (response.second ?: "{}").toByteArray()
    responseHeaders.add("Content-Type", "application/json")
    sendResponseHeaders(response.first, bytes.size.toLong())
    responseBody.use { it.write(bytes) }
}

/** Great-circle distance on a sphere of the Earth's mean radius. */
internal fun distanceMeters(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
    return 2 * 6_371_000.0 * asin(sqrt(a))
}
