/*
 * Declares the server endpoints as suspend Retrofit calls. Every method returns the raw Response
 * around an ApiResponse, so callers must check both the HTTP status and the body's success flag
 * before using data, as requestData and loadRecords do.
 */
package com.lanmerio.cn.network

import com.lanmerio.cn.data.model.Announcement
import com.lanmerio.cn.data.model.ApiResponse
import com.lanmerio.cn.data.model.AuthData
import com.lanmerio.cn.data.model.CheckinData
import com.lanmerio.cn.data.model.CheckinHistoryData
import com.lanmerio.cn.data.model.CheckinRequest
import com.lanmerio.cn.data.model.LocationUpdateData
import com.lanmerio.cn.data.model.Notification
import com.lanmerio.cn.data.model.RegisterRequest
import com.lanmerio.cn.data.model.SendCodeRequest
import com.lanmerio.cn.data.model.UpdateProfileRequest
import com.lanmerio.cn.data.model.UserProfile
import com.lanmerio.cn.data.model.VersionCheckData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * The server's API; every call but the two auth ones carries the token (see ApiClient).
 */
interface ApiService {
    /**
     * Callers use only the success flag and message of this reply, so the data type is left as
     * Any?.
     */
    @POST("api/auth/send-code")
    suspend fun sendVerificationCode(@Body request: SendCodeRequest): Response<ApiResponse<Any?>>

    @POST("api/auth/register")
    suspend fun register(@Body request: RegisterRequest): Response<ApiResponse<AuthData>>

    @GET("api/user/profile")
    suspend fun getProfile(): Response<ApiResponse<UserProfile>>

    @PUT("api/user/profile")
    suspend fun updateProfile(@Body request: UpdateProfileRequest): Response<ApiResponse<UserProfile>>

    /**
     * Shares CheckinRequest with checkin; the home screen sends null for the first field here and
     * passes only coordinates.
     */
    @POST("api/user/location")
    suspend fun updateLocation(@Body request: CheckinRequest): Response<ApiResponse<LocationUpdateData>>

    @POST("api/checkin")
    suspend fun checkin(@Body request: CheckinRequest): Response<ApiResponse<CheckinData>>

    /**
     * page and page_size are sent as query parameters; the history screen starts at page 1 and
     * asks for 20 records per page.
     */
    @GET("api/checkin/history")
    suspend fun getCheckinHistory(
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int
    ): Response<ApiResponse<CheckinHistoryData>>

    /**
     * data may be null when there is no announcement, and requestData returns that null without
     * setting an error.
     */
    @GET("api/announcement/latest")
    suspend fun getLatestAnnouncement(): Response<ApiResponse<Announcement?>>

    @GET("api/notifications")
    suspend fun getNotifications(): Response<ApiResponse<List<Notification>>>

    /**
     * The home screen passes BuildConfig.VERSION_CODE so the server can compare it with the latest
     * release.
     */
    @GET("api/version/check")
    suspend fun checkVersion(@Query("version_code") versionCode: Int): Response<ApiResponse<VersionCheckData>>
}
