/*
 * SaasQuery builds a query path and hands it to SaasFactory.request, which sends it as a Volley
 * JSON request. Answers come back either raw to a listener pair or as LeanCloudObject rows through
 * IFoundCallback.
 */
package indi.shinado.piping.saas

import android.content.Context
import android.net.Uri
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.ss.berris.saas.LeanCloudObject
import com.ss.common.App
import hacker.world.edex.R
import org.json.JSONObject

interface IFoundCallback {
    fun found(results: MutableList<ISObject>?)
    fun onFailed(error: String?)
}

interface ISucceedCallback {
    fun onSucceed(objectId: String?)
    fun onFail(error: String?)
}

/**
 * An object of a SaaS table.
 */
interface ISObject {
    fun put(key: String, value: Any?)
    fun getString(key: String): String?
    fun save(callback: ISucceedCallback)
}

/**
 * The SaaS backend over HTTP: objects by table under "classes/<table>". Its address is the
 * "server" setting of the "saas" preferences, else R.string.saas_server.
 */
object SaasFactory {
    /**
     * Reused only while App.context is the same object. A different context gets a new queue,
     * which replaces the cached one.
     */
    private var queue: Pair<Context, RequestQueue>? = null

    fun getQuery(context: Context, table: String) = SaasQuery(table)

    fun request(method: Int, path: String, body: JSONObject?, onResponse: Response.Listener<JSONObject>, onError: Response.ErrorListener) {
        val context = App.context
        // Read on every request, so a change to the server setting applies from the next call. The
        // path is appended with no separator added.
        val server = context.getSharedPreferences("saas", Context.MODE_PRIVATE).getString("server", null)
            ?: context.getString(R.string.saas_server)
        val requests = queue?.takeIf { it.first === context }?.second
            ?: Volley.newRequestQueue(context).also { queue = context to it }
        requests.add(JsonObjectRequest(method, server + path, body, onResponse, onError))
    }
}

class SaasQuery(private val table: String) {
    private val where = JSONObject()
    private var order = ""
    /**
     * Sent as limit=0 when limit() was never called.
     */
    private var limit = 0

    fun equalTo(key: String, value: Any?) = apply { where.put(key, value) }

    fun orderByDescending(key: String) = apply { order = "-$key" }

    fun limit(n: Int) = apply { limit = n }

    /**
     * equalTo("code", "C1") with orderByDescending("createdAt") gives where={"code":"C1"},
     * URL-encoded, and order=-createdAt.
     */
    private fun path() = "classes/$table?where=${Uri.encode(where.toString())}&order=$order&limit=$limit"

    /**
     * Hands the raw answer, {"result":[…]}, to [callback].
     */
    fun <C> find(callback: C) where C : Response.Listener<JSONObject>, C : Response.ErrorListener =
        SaasFactory.request(Request.Method.GET, path(), null, callback, callback)

    fun find(callback: IFoundCallback) = SaasFactory.request(Request.Method.GET, path(), null, { response ->
        val results = response.getJSONArray("result")
        // Wraps each element of the result array in order. A failure passes the Volley message, or
        // the error's string when there is no message.
        callback.found(MutableList(results.length()) { LeanCloudObject(table, results.getJSONObject(it)) })
    }, { callback.onFailed(it.message ?: it.toString()) })
}
