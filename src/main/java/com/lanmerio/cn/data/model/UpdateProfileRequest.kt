/*
 * Profile update body whose three fields may each be null; Gson writes the emergency fields under
 * snake_case keys.
 */
package com.lanmerio.cn.data.model

import com.google.gson.annotations.SerializedName

data class UpdateProfileRequest(
    val nickname: String?,
    @SerializedName("emergency_email") val emergencyEmail: String?,
    @SerializedName("emergency_description") val emergencyDescription: String?
)
