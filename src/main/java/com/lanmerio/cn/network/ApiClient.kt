/*
 * Builds the single Retrofit service that the rest of the app calls through apiService. init must
 * run once before any call, because reading the lateinit field earlier throws. The OkHttp
 * interceptor reads the saved token on every request and adds an Authorization Bearer header to
 * every call whenever that token is non-empty.
 */
package com.lanmerio.cn.network

import android.content.Context
import com.lanmerio.cn.DiaoLeMaApp
import com.lanmerio.cn.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 网络客户端：基础地址取自 api_base_url，已登录时每个请求带上 Bearer 令牌
 */
object ApiClient {

    /**
     * Only init assigns this field; other code can read it but not replace it.
     */
    lateinit var apiService: ApiService
        private set

    fun init(context: Context) {
        val preferencesRepository = DiaoLeMaApp.instance.preferencesRepository
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = runBlocking { preferencesRepository.getToken().first() }
                val request = chain.request().newBuilder()
                if (token.isNotEmpty()) request.header("Authorization", "Bearer $token")
                chain.proceed(request.build())
            }
            .build()
        // Retrofit requires the api_base_url string to end with "/", otherwise build() throws.
        apiService = Retrofit.Builder()
            .baseUrl(context.getString(R.string.api_base_url))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
