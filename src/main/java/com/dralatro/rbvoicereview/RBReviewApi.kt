/*
 * Retrofit service for the review server. It has one multipart POST per review type, and each
 * returns an RxJava 1 Observable of the reply, typed with BaseReviewResult scores. The methods
 * differ only in their path, so the three parts they take are built the same way for every type.
 */
package com.dralatro.rbvoicereview

import com.dralatro.rbvoicereview.bean.BaseReviewResult
import com.dralatro.rbvoicereview.bean.ReviewResultBody
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import rx.Observable

/**
 * 评测服务接口：每种评测类型一个地址，表单含录音文件 audio、评测参数 cfg（JSON）与设备号 sn。
 */
interface RBReviewApi {
    @Multipart
    @POST("review/word")
    fun enWordReview(@Part audio: MultipartBody.Part, @Part("cfg") cfg: RequestBody, @Part("sn") sn: RequestBody): Observable<ReviewResultBody<BaseReviewResult>>

    /**
     * The paths are relative, so Retrofit resolves them against the base URL; a base URL without a
     * trailing slash would lose its last segment.
     */
    @Multipart
    @POST("review/sentence")
    fun enSentReview(@Part audio: MultipartBody.Part, @Part("cfg") cfg: RequestBody, @Part("sn") sn: RequestBody): Observable<ReviewResultBody<BaseReviewResult>>

    @Multipart
    @POST("review/paragraph")
    fun enParaReview(@Part audio: MultipartBody.Part, @Part("cfg") cfg: RequestBody, @Part("sn") sn: RequestBody): Observable<ReviewResultBody<BaseReviewResult>>

    @Multipart
    @POST("review/qa")
    fun enSpokReview(@Part audio: MultipartBody.Part, @Part("cfg") cfg: RequestBody, @Part("sn") sn: RequestBody): Observable<ReviewResultBody<BaseReviewResult>>

    @Multipart
    @POST("review/essay")
    fun enCompReview(@Part audio: MultipartBody.Part, @Part("cfg") cfg: RequestBody, @Part("sn") sn: RequestBody): Observable<ReviewResultBody<BaseReviewResult>>

    @Multipart
    @POST("review/retell")
    fun enRepeatReview(@Part audio: MultipartBody.Part, @Part("cfg") cfg: RequestBody, @Part("sn") sn: RequestBody): Observable<ReviewResultBody<BaseReviewResult>>

    @Multipart
    @POST("review/choice")
    fun enChoiceReview(@Part audio: MultipartBody.Part, @Part("cfg") cfg: RequestBody, @Part("sn") sn: RequestBody): Observable<ReviewResultBody<BaseReviewResult>>

    @Multipart
    @POST("review/phonetic")
    fun enPhonReview(@Part audio: MultipartBody.Part, @Part("cfg") cfg: RequestBody, @Part("sn") sn: RequestBody): Observable<ReviewResultBody<BaseReviewResult>>

    /**
     * The Chinese pinyin type still decodes its reply as BaseReviewResult.
     */
    @Multipart
    @POST("review/pinyin")
    fun cnPinYinReview(@Part audio: MultipartBody.Part, @Part("cfg") cfg: RequestBody, @Part("sn") sn: RequestBody): Observable<ReviewResultBody<BaseReviewResult>>
}
