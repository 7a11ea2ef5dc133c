package com.ss.terminal

import com.android.volley.Response
import com.android.volley.VolleyError
import org.json.JSONObject

/**
 * Receives a raw SaaS answer (onResponse) or its failure.
 */
abstract class RemoteCallback : Response.Listener<JSONObject>, Response.ErrorListener {
    abstract fun onFailure(e: VolleyError)

    override fun onErrorResponse(error: VolleyError) = onFailure(error)
}
