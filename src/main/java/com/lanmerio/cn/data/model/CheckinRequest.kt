/*
 * Check-in payload carrying an optional place name plus optional latitude and longitude.
 */
package com.lanmerio.cn.data.model

data class CheckinRequest(
    val location: String?,
    val latitude: Double?,
    val longitude: Double?
)
