/*
 * Body pairing an email with a captcha token, which Gson writes under the captcha_token key.
 */
package com.lanmerio.cn.data.model

import com.google.gson.annotations.SerializedName

data class SendCodeRequest(
    val email: String,
    @SerializedName("captcha_token") val captchaToken: String
)
