package com.dralatro.rbvoicereview.util

import org.json.JSONObject

object RecordResultUtil {
    /**
     * 结果 JSON 中的 errId，0 为成功；没有该字段时为 -1。
     */
    fun getErrId(result: JSONObject): Int = result.optInt("errId", -1)
}
