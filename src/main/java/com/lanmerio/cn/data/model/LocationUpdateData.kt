/*
 * Location report body where only ip is required; Gson maps ipLocation and gpsLocation to
 * snake_case keys.
 */
package com.lanmerio.cn.data.model

import com.google.gson.annotations.SerializedName

data class LocationUpdateData(
    val ip: String,
    @SerializedName("ip_location") val ipLocation: String?,
    @SerializedName("gps_location") val gpsLocation: String?,
    val latitude: Double?,
    val longitude: Double?
)
