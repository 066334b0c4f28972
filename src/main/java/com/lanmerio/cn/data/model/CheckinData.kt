package com.lanmerio.cn.data.model

import com.google.gson.annotations.SerializedName

/**
 * 打卡结果数据模型
 */
data class CheckinData(
    @SerializedName("checkin_time")
    val checkinTime: String,
    val ip: String,
    val location: String?,
    @SerializedName("ip_location")
    val ipLocation: String?
)
