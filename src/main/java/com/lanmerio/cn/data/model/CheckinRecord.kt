package com.lanmerio.cn.data.model

import com.google.gson.annotations.SerializedName

/**
 * 打卡记录
 */
data class CheckinRecord(
    val id: Int,
    val ip: String,
    val location: String?,
    val latitude: Double?,
    val longitude: Double?,
    @SerializedName("created_at")
    val createdAt: String
)
