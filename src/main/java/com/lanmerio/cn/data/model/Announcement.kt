package com.lanmerio.cn.data.model

import com.google.gson.annotations.SerializedName

/**
 * 公告数据模型
 */
data class Announcement(
    val id: Int,
    val title: String,
    val content: String,
    @SerializedName("created_at")
    val createdAt: String?,
    @SerializedName("updated_at")
    val updatedAt: String?
)
