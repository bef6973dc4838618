package com.dralatro.linstenspeakteacher

import com.google.gson.JsonParser
import org.json.JSONObject

/**
 * A recording task handed to the page as the argument of getRecordResult (Gson JSON).
 */
class DrawBookRecordTask {
    var id: String? = null
    var text: String? = null
    var status = 0
    var startTime = 0L
    // A JSONObject is kept as Gson JSON, so the page gets its fields rather than its internals.
    var result: Any? = null
        set(value) {
            field = if (value is JSONObject) JsonParser.parseString(value.toString()) else value
        }
    var msg: String? = null
    var audioUrl: String? = null
}
