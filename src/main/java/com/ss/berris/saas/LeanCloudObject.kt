/*
 * Keeps one row's table name and fields in a JSONObject and sends them through
 * SaasFactory.request. Whether save creates or updates depends only on the "objectId" field.
 */
package com.ss.berris.saas

import com.android.volley.Request
import indi.shinado.piping.saas.ISObject
import indi.shinado.piping.saas.ISucceedCallback
import indi.shinado.piping.saas.SaasFactory
import org.json.JSONObject

/**
 * An object of a SaaS table; saving creates it, or updates it once it has an objectId.
 */
class LeanCloudObject() : ISObject {
    private var table = ""
    private var data = JSONObject()

    constructor(table: String, data: JSONObject) : this() {
        this.table = table
        this.data = data
    }

    fun setName(name: String) {
        table = name
    }

    override fun put(key: String, value: Any?) {
        // A null is stored as JSONObject.NULL, so the key exists and getString returns null for
        // it.
        data.put(key, value ?: JSONObject.NULL)
    }

    /**
     * isNull is true for both absent keys and NULL values.
     */
    override fun getString(key: String): String? = if (data.isNull(key)) null else data.getString(key)

    override fun save(callback: ISucceedCallback) {
        val id = getString("objectId")
        // With table "Users" and no id this is a POST to "classes/Users". With id "abc" it is a
        // PUT to "classes/Users/abc".
        SaasFactory.request(if (id == null) Request.Method.POST else Request.Method.PUT,
            "classes/$table" + (id?.let { "/$it" } ?: ""), data, { response ->
                data.put("objectId", response.getString("objectId"))
                callback.onSucceed(response.getString("objectId"))
            }, { callback.onFail(it.message ?: it.toString()) })
    }
}
