// Stand-in for the hosted SaaS backend: an in-memory JSON REST server (/classes/<table>) on a free loopback port.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONObject

private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)

private fun copy(o: JSONObject) = JSONObject(o.toString())

private fun fail(message: String) = JSONObject().put("error", message)

/** JSON equality: numbers by value, objects and arrays member by member. */
private fun same(a: Any?, b: Any?): Boolean = when {
    a is Number && b is Number -> a.toDouble() == b.toDouble()
    a is JSONObject && b is JSONObject -> a.length() == b.length() && a.keys().asSequence().all { same(a.opt(it), b.opt(it)) }
    a is JSONArray && b is JSONArray -> a.length() == b.length() && (0 until a.length()).all { same(a.opt(it), b.opt(it)) }
    else -> a == b
}

/** Numbers by value, anything else by its text; missing values first. */
private fun compare(a: Any?, b: Any?): Int = when {
    a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
    a == null || b == null -> (a != null).compareTo(b != null)
    else -> a.toString().compareTo(b.toString())
}

class SaasServer {
    private val tables = mutableMapOf<String, MutableList<JSONObject>>()
    private var lastMillis = 0L
    private var server: HttpServer? = null

    /** "http://localhost:<port>/" once started. */
    val url: String
        get() = "http://localhost:${server!!.address.port}/"

    fun start(): SaasServer = apply {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/") { handle(it) }
        http.start()
        server = http
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Stores a copy of obj with a new objectId, createdAt and updatedAt, as POST does; returns a copy of it. */
    @Synchronized
    fun insert(table: String, obj: JSONObject): JSONObject {
        val now = now()
        val stored = copy(obj).put("objectId", Random.nextBytes(12).joinToString("") { "%02x".format(it) })
            .put("createdAt", now).put("updatedAt", now)
        tables.getOrPut(table) { mutableListOf() } += stored
        return copy(stored)
    }

    @Synchronized
    fun objects(table: String): List<JSONObject> = tables[table].orEmpty().map(::copy)

    /** ISO-8601 UTC with millis, strictly increasing across calls. */
    private fun now(): String {
        lastMillis = maxOf(System.currentTimeMillis(), lastMillis + 1)
        return ISO.format(Instant.ofEpochMilli(lastMillis))
    }

    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            synchronized(this) { route(exchange.requestMethod, exchange.requestURI.path, exchange.requestURI.rawQuery, text) }
        } catch (e: Exception) {
            400 to fail(e.message ?: "bad request")
        }
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, path: String, query: String?, text: String): Pair<Int, JSONObject> {
        val parts = path.trim('/').split('/')
        if (parts.size !in 2..3 || parts[0] != "classes" || parts.any { it.isEmpty() }) return 404 to fail("not found")
        val table = parts[1]
        return when {
            parts.size == 2 && method == "GET" -> 200 to JSONObject().put("result", JSONArray(find(table, params(query))))
            parts.size == 2 && method == "POST" -> insert(table, JSONObject(text)).let {
                201 to JSONObject().put("objectId", it.get("objectId")).put("createdAt", it.get("createdAt"))
            }
            parts.size == 3 && method == "PUT" -> {
                val patch = JSONObject(text)
                val obj = tables[table]?.find { it.optString("objectId") == parts[2] } ?: return 404 to fail("object not found")
                for (key in patch.keys()) obj.put(key, patch.get(key))
                val now = now()
                obj.put("updatedAt", now)
                200 to JSONObject().put("objectId", parts[2]).put("updatedAt", now)
            }
            else -> 405 to fail("method not allowed")
        }
    }

    private fun params(query: String?): Map<String, String> =
        query.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    /** Objects matching every equality in where, sorted by order ("-key": descending), at most limit (0: all). */
    private fun find(table: String, params: Map<String, String>): List<JSONObject> {
        val where = JSONObject(params["where"].orEmpty().ifEmpty { "{}" })
        val order = params["order"].orEmpty()
        val key = order.removePrefix("-")
        val sign = if (order.startsWith("-")) -1 else 1
        var list = tables[table].orEmpty().filter { o -> where.keys().asSequence().all { same(o.opt(it), where.get(it)) } }
        if (key.isNotEmpty()) list = list.sortedWith { a, b -> sign * compare(a.opt(key), b.opt(key)) }
        val limit = params["limit"]?.ifEmpty { null }?.toInt() ?: 0
        return (if (limit > 0) list.take(limit) else list).map(::copy)
    }
}
