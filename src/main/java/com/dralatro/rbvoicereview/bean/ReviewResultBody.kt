package com.dralatro.rbvoicereview.bean

/**
 * 评测服务的应答：errno 为 0 表示成功，errmsg 为错误说明，data 为评分数据。
 * T 声明为 out，Retrofit 接口因此可以返回不带通配符的 ReviewResultBody<BaseReviewResult>。
 */
class ReviewResultBody<out T>(
    val errno: Int = 0,
    val errmsg: String? = null,
    val data: T? = null
)
