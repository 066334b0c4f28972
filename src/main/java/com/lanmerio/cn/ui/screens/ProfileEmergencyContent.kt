/*
 * Renders the emergency-contact section of the profile screen: a warning header, an explanatory
 * note, and two outlined text fields bound to caller-owned MutableState holders for the email and
 * the description. Each edit writes straight into those holders, so the caller can read the
 * current values when saving without extra callbacks. The email field offers a Next IME action.
 * The description field's Done action clears focus through the passed FocusManager. Small label
 * and icon composables at the end keep the field slots short.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lanmerio.cn.ui.theme.Divider
import com.lanmerio.cn.ui.theme.OrangeWarning
import com.lanmerio.cn.ui.theme.Primary
import com.lanmerio.cn.ui.theme.TextPrimary
import com.lanmerio.cn.ui.theme.TextSecondary

/**
 * Declared on ColumnScope, so it can only be called from inside another Column's content lambda.
 */
@Composable
internal fun ColumnScope.ProfileEmergencyContent(
    emergencyEmail: MutableState<String>,
    emergencyDescription: MutableState<String>,
    focusManager: FocusManager,
) {
    // Pads the section by 20dp on every side and stacks the header, note and fields top to bottom,
    // aligned to the start edge.
    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A null content description marks the icon as decorative, so accessibility services
            // skip it.
            Icon(Icons.Default.Warning, null, tint = OrangeWarning)
            Spacer(modifier = Modifier.width(8.dp))
            Text("紧急联系人", color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(modifier = Modifier.height(8.dp))
        // The note says contacts are emailed after three consecutive days without a check-in. It
        // is display text only, and nothing in this composable applies that rule.
        Text("当您连续3天未签到时，系统将发送通知至紧急联系人邮箱", color = TextSecondary, fontSize = 12.sp)
        Spacer(modifier = Modifier.height(16.dp))
        // Each keystroke replaces emergencyEmail.value, so the field always shows exactly what the
        // state holds. The email keyboard type only changes the keyboard layout and does not
        // validate the address.
        OutlinedTextField(
            value = emergencyEmail.value,
            onValueChange = { emergencyEmail.value = it },
            label = { EmergencyEmailLabel() },
            leadingIcon = { Icon(Icons.Default.Email, null, tint = Primary.copy(alpha = 0.6f)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = Primary, unfocusedBorderColor = Divider),
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(modifier = Modifier.height(12.dp))
        // The description field is multi-line: it starts at 3 visible lines, grows to 5, and
        // scrolls beyond that. Pressing Done clears focus instead of moving to another field.
        OutlinedTextField(
            value = emergencyDescription.value,
            onValueChange = { emergencyDescription.value = it },
            label = { EmergencyDescriptionLabel() },
            leadingIcon = { EmergencyDescriptionIcon() },
            keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = Primary, unfocusedBorderColor = Divider),
            minLines = 3, maxLines = 5,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Each label and the icon is its own composable so the text field slot lambdas stay one call long.
 */
@Composable
internal fun EmergencyEmailLabel() = Text("紧急联系人邮箱")

@Composable
internal fun EmergencyDescriptionLabel() = Text("紧急情况说明")

@Composable
internal fun EmergencyDescriptionIcon() = Icon(Icons.Default.Description, null, tint = Primary.copy(alpha = 0.6f))
