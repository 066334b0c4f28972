/*
 * Notification record read through Gson; createdAt comes from the created_at key and may be null.
 */
package com.lanmerio.cn.data.model

import com.google.gson.annotations.SerializedName

data class Notification(
    val id: Int,
    val title: String,
    val content: String,
    @SerializedName("created_at") val createdAt: String?
)
