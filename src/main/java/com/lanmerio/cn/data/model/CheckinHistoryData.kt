package com.lanmerio.cn.data.model

import com.google.gson.annotations.SerializedName

/**
 * 打卡历史数据模型
 */
data class CheckinHistoryData(
    val list: List<CheckinRecord>,
    val total: Int,
    val page: Int,
    @SerializedName("page_size")
    val pageSize: Int
)
