// Stand-in for the Appwrite Android SDK: queries are JSON strings that StandInServer reads back.
package io.appwrite

import org.json.JSONArray
import org.json.JSONObject

object Query {
    /** [value] is a String, a Boolean or a List of them; a document matches when any value equals its field. */
    fun equal(attribute: String, value: Any): String =
        query("equal", attribute, if (value is List<*>) value else listOf(value))

    fun orderDesc(attribute: String): String = query("orderDesc", attribute, emptyList<Any>())

    fun limit(limit: Int): String = query("limit", null, listOf(limit))

    fun offset(offset: Int): String = query("offset", null, listOf(offset))

    private fun query(method: String, attribute: String?, values: List<*>): String =
        JSONObject().put("method", method).put("attribute", attribute).put("values", JSONArray(values)).toString()
}
