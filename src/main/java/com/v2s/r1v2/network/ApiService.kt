/*
 * Retrofit declaration of the two server calls, adapted to RxJava: config returns a parsed
 * key-value list, and register posts a form and only signals success or failure.
 */
package com.v2s.r1v2.network

import com.v2s.r1v2.models.Config
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    /**
     * Fields go into the body in the order declared, empty strings included; a non-2xx reply makes
     * the Completable fail.
     */
    @FormUrlEncoded
    @POST("register")
    fun register(
        @Field("first_name") firstName: String, @Field("last_name") lastName: String,
        @Field("mobile") mobile: String, @Field("email") email: String,
        @Field("gender") gender: String, @Field("age") age: String,
        @Field("state") state: String, @Field("city") city: String,
        @Field("address") address: String, @Field("pin_code") pinCode: String,
        @Field("referral_code") referralCode: String, @Field("token") token: String
    ): Completable

    @GET("config")
    fun fetchConfig(@Query("domain") domain: String): Single<Config>
}
