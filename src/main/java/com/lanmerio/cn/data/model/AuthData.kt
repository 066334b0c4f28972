package com.lanmerio.cn.data.model

/**
 * 登录认证数据（令牌与用户信息）
 */
data class AuthData(
    val token: String,
    val user: User
)
