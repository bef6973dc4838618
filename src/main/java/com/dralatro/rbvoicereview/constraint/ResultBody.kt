/*
 * Mutable result holder with an integer code, a message, two ids and raw JSON text; everything
 * except code is nullable.
 */
package com.dralatro.rbvoicereview.constraint

/**
 * 评测结束（或出错）时交给监听器的结果；json 为评测服务的原始结果文本。
 */
class ResultBody {
    var code: Int = 0
    var message: String? = null
    var requestId: String? = null
    var applicationId: String? = null
    var json: String? = null
}
