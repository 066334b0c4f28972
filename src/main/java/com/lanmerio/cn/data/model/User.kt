package com.lanmerio.cn.data.model

import com.google.gson.annotations.SerializedName

// 用户信息
data class User(
    val id: Int,
    val email: String,
    val nickname: String?,
    @SerializedName("emergency_email") val emergencyEmail: String?,
    @SerializedName("last_checkin") val lastCheckin: String?
)
