/*
 * Gson-mapped details of one app release, nested inside the version-check result.
 */
package com.lanmerio.cn.data.model

import com.google.gson.annotations.SerializedName

data class VersionInfo(
    val id: Int,
    @SerializedName("version_code") val versionCode: Int,
    @SerializedName("version_name") val versionName: String,
    @SerializedName("download_url") val downloadUrl: String,
    val description: String?,
    @SerializedName("is_force_update") val isForceUpdate: Int,
)
