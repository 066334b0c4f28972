/*
 * Registration body in which email, password and code are required while nickname may be null.
 */
package com.lanmerio.cn.data.model

data class RegisterRequest(
    val email: String,
    val password: String,
    val code: String,
    val nickname: String?
)
