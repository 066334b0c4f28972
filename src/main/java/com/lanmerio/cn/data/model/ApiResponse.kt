package com.lanmerio.cn.data.model

/**
 * 统一响应模型
 */
data class ApiResponse<T>(
    val success: Boolean,
    val message: String,
    val data: T
)
