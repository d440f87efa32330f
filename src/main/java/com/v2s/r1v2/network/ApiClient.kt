/*
 * Builds a fresh Retrofit ApiService on every read of service, so a changed baseUrl applies to the
 * next call; Retrofit requires baseUrl to end in a slash.
 */
package com.v2s.r1v2.network

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    var baseUrl = "http://localhost:8080/"

    val service: ApiService
        get() = Retrofit.Builder().baseUrl(baseUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(ApiService::class.java)
}
