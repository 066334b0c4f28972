/*
 * Gson-mapped update-check result; version may be null, so check before use.
 */
package com.lanmerio.cn.data.model

import com.google.gson.annotations.SerializedName

data class VersionCheckData(
    @SerializedName("has_update") val hasUpdate: Boolean,
    val version: VersionInfo?,
)
