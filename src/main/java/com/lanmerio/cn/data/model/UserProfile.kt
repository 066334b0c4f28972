package com.lanmerio.cn.data.model

import com.google.gson.annotations.SerializedName

// ─── User ────────────────────────────────────────────────────────────────────

data class UserProfile(
    val id: Int,
    val email: String,
    val nickname: String?,
    @SerializedName("emergency_email") val emergencyEmail: String?,
    @SerializedName("emergency_description") val emergencyDescription: String?,
    @SerializedName("last_checkin") val lastCheckin: String?,
    @SerializedName("last_ip") val lastIp: String?,
    @SerializedName("last_location") val lastLocation: String?,
    @SerializedName("ip_location") val ipLocation: String?,
    @SerializedName("last_latitude") val lastLatitude: Double?,
    @SerializedName("last_longitude") val lastLongitude: Double?,
    @SerializedName("days_without_checkin") val daysWithoutCheckin: Int,
    @SerializedName("created_at") val createdAt: String?,
)
