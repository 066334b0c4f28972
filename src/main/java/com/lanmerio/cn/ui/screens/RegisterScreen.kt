/*
 * Collects an email, password, verification code and optional nickname to create an account.
 * Sending a code is gated: the button first opens a slide captcha, and only a successful slide
 * launches SendCodeAction. A countdown effect keyed on the remaining seconds then ticks the button
 * label down once per second. Registration launches RegisterSubmit with the field states and the
 * navigation callback. All form state lives in remembered MutableStates here, while
 * SlideCaptchaDialog keeps its own drag state.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanmerio.cn.data.repository.PreferencesRepository
import com.lanmerio.cn.ui.theme.Divider
import com.lanmerio.cn.ui.theme.Primary
import com.lanmerio.cn.ui.theme.TextPrimary
import com.lanmerio.cn.ui.theme.TextSecondary
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Track width and knob size together set the finish point: a knob at offset 260 − 48 = 212 dp
 * touches the right end.
 */
private val TRACK_WIDTH = 260.dp
private val KNOB_SIZE = 48.dp

// 注册页：邮箱、密码、验证码（先过滑块验证）和昵称
@Composable
fun RegisterScreen(preferencesRepository: PreferencesRepository, onNavigateToHome: () -> Unit) {
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val verificationCode = remember { mutableStateOf("") }
    val nickname = remember { mutableStateOf("") }
    val passwordVisible = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val isSendingCode = remember { mutableStateOf(false) }
    // Seconds left before another code may be requested; 0 means a request is allowed.
    val countdown = remember { mutableStateOf(0) }
    val showCaptcha = remember { mutableStateOf(false) }

    // One step a second until the code may be sent again.
    LaunchedEffect(countdown.value) {
        // The effect is keyed on the value, so each decrement restarts it. Starting from 60, it
        // counts down to 0 over about a minute and then stops.
        if (countdown.value > 0) {
            delay(1000)
            countdown.value -= 1
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit) { detectTapGestures(onTap = FocusClearOnTap(focusManager)) }
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("注册账号", fontSize = 28.sp, fontWeight = FontWeight.Bold, color = TextPrimary)
        InputField(email, "邮箱", KeyboardOptions(keyboardType = KeyboardType.Email))
        InputField(
            password, "密码", KeyboardOptions(keyboardType = KeyboardType.Password),
            visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = { IconButton(onClick = PasswordVisibilityToggle(passwordVisible)) { PasswordVisibilityIcon(passwordVisible)() } }
        )
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // weight(1f) lets the code field take whatever room the send button leaves in the row.
            InputField(verificationCode, "验证码", KeyboardOptions(keyboardType = KeyboardType.Number), Modifier.weight(1f))
            // Clears old errors and opens the captcha; the code is sent only after a successful
            // slide.
            Button(
                onClick = {
                    errorMessage.value = ""
                    showCaptcha.value = true
                },
                enabled = countdown.value == 0 && !isSendingCode.value
            ) {
                Text(if (countdown.value > 0) "${countdown.value}s" else "发送验证码")
            }
        }
        // Uses KeyboardOptions.Default because the nickname needs no special input type.
        InputField(nickname, "昵称（选填）", KeyboardOptions.Default)
        if (errorMessage.value.isNotEmpty()) {
            Text(errorMessage.value, color = MaterialTheme.colorScheme.error)
        }
        // isLoading is set and errors are cleared before the launch, so the button disables
        // immediately and a second tap cannot submit twice.
        Button(
            onClick = {
                isLoading.value = true
                errorMessage.value = ""
                scope.launch(block = RegisterSubmit(preferencesRepository, onNavigateToHome, email, password, verificationCode, nickname, errorMessage, isLoading))
            },
            enabled = !isLoading.value,
            modifier = Modifier.fillMaxWidth()
        ) {
            if (isLoading.value) CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
            else Text("注册")
        }
    }

    // The captcha is in composition only while the flag is true; hiding it discards its remembered
    // drag state, so each opening starts at the left.
    if (showCaptcha.value) {
        // On success the dialog closes and isSendingCode is set before the launch, keeping the
        // send button disabled while SendCodeAction holds that flag.
        SlideCaptchaDialog(
            onSuccess = {
                showCaptcha.value = false
                isSendingCode.value = true
                scope.launch(block = SendCodeAction(email, countdown, errorMessage, isSendingCode))
            },
            onDismiss = { showCaptcha.value = false }
        )
    }
}

/**
 * Binds an OutlinedTextField to a MutableState: single line, every edit written straight back, 12
 * dp rounded corners. The default modifier fills the width; the code field overrides it with a
 * weight.
 */
@Composable
private fun InputField(
    state: MutableState<String>,
    label: String,
    keyboardOptions: KeyboardOptions,
    modifier: Modifier = Modifier.fillMaxWidth(),
    visualTransformation: VisualTransformation = VisualTransformation.None,
    trailingIcon: @Composable (() -> Unit)? = null
) = OutlinedTextField(
    value = state.value,
    onValueChange = { state.value = it },
    label = { Text(label) },
    singleLine = true,
    keyboardOptions = keyboardOptions,
    visualTransformation = visualTransformation,
    trailingIcon = trailingIcon,
    shape = RoundedCornerShape(12.dp),
    modifier = modifier
)

// 滑块验证：把滑块拖到最右端才算通过
@Composable
private fun SlideCaptchaDialog(onSuccess: () -> Unit, onDismiss: () -> Unit) {
    // Horizontal offset of the knob in pixels, measured from the left edge of the track.
    val offsetX = remember { mutableStateOf(0f) }
    val isVerified = remember { mutableStateOf(false) }
    val showError = remember { mutableStateOf(false) }
    // The finish point in pixels depends on screen density; at density 2.0, 212 dp becomes 424 px.
    val targetPosition = with(LocalDensity.current) { (TRACK_WIDTH - KNOB_SIZE).toPx() }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("安全验证") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The track is TRACK_WIDTH wide and one knob tall, so the knob can travel from 0
                // to targetPosition.
                Box(modifier = Modifier.size(TRACK_WIDTH, KNOB_SIZE).background(Divider, RoundedCornerShape(24.dp))) {
                    Text("向右拖动滑块", color = TextSecondary, modifier = Modifier.align(Alignment.Center))
                    Box(
                        modifier = Modifier
                            .offset(SlideCaptchaOffset(offsetX))
                            .size(KNOB_SIZE)
                            .background(Primary, CircleShape)
                            .pointerInput(Unit) {
                                // The drag callbacks receive the target and the shared states.
                                // Because pointerInput is keyed on Unit, the detector is installed
                                // once for the dialog's lifetime.
                                detectHorizontalDragGestures(
                                    onDragEnd = SlideCaptchaRelease(targetPosition, onSuccess, offsetX, isVerified, showError),
                                    onDragCancel = SlideCaptchaReset(offsetX),
                                    onHorizontalDrag = SlideCaptchaDrag(targetPosition, isVerified, showError, offsetX)
                                )
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(Icons.Default.ArrowForward, contentDescription = "滑块", tint = Color.White)
                    }
                }
                // Shown while showError is true; the drag handlers receive that state.
                if (showError.value) Text("验证失败，请重试", color = MaterialTheme.colorScheme.error)
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}
