/*
 * Renders the profile's basic-info block: a heading, a read-only e-mail field and an editable
 * single-line nickname field. Both values live in MutableState holders owned by the caller. The
 * section only reads userProfile. Nickname edits go straight back into the nickname holder through
 * ProfileNicknameChanged, so the caller sees them on the next recomposition. The e-mail field
 * drops all input through ProfileIgnoreText.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanmerio.cn.data.model.UserProfile
import com.lanmerio.cn.ui.theme.Divider
import com.lanmerio.cn.ui.theme.Primary
import com.lanmerio.cn.ui.theme.TextPrimary
import com.lanmerio.cn.ui.theme.TextSecondary

@Composable
internal fun ProfileBasicInfoSection(nickname: MutableState<String>, userProfile: MutableState<UserProfile?>) {
    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(text = "基本信息", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = TextPrimary)
        Spacer(modifier = Modifier.height(16.dp))

        // A null profile shows an empty field instead of failing. The value is read during
        // composition, so the field refills once the caller sets userProfile.
        val email = userProfile.value?.email ?: ""

        // The e-mail is shown but cannot be edited.
        OutlinedTextField(value = email, onValueChange = ProfileIgnoreText, modifier = Modifier.fillMaxWidth(), enabled = false, label = { Text(text = "邮箱") }, leadingIcon = { Icon(Icons.Default.Email, contentDescription = null) }, shape = RoundedCornerShape(12.dp), colors = OutlinedTextFieldDefaults.colors(disabledTextColor = TextPrimary, disabledBorderColor = Divider, disabledLeadingIconColor = TextSecondary, disabledLabelColor = TextSecondary))
        Spacer(modifier = Modifier.height(12.dp))
        // The change callback is remembered with the nickname holder as its key, so the field
        // keeps the same lambda across recompositions; passing a different holder builds a new
        // one. singleLine stops Enter from adding line breaks to the nickname.
        OutlinedTextField(
            value = nickname.value,
            onValueChange = remember(nickname) { ProfileNicknameChanged(nickname) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = "昵称") },
            leadingIcon = { Icon(Icons.Default.Person, contentDescription = null) },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = Primary, unfocusedBorderColor = Divider)
        )
    }
}
