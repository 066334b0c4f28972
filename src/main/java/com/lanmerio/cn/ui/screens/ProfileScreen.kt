/*
 * Lets the user view and edit the nickname and emergency contact. The profile is loaded once into
 * editable field states. Saving hands those states, together with the message and saving flags, to
 * saveProfile in the screen's scope. Taps on the background go to ProfileTapGestures with the
 * focus manager.
 */
package com.lanmerio.cn.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import com.lanmerio.cn.data.model.UserProfile
import com.lanmerio.cn.network.ApiClient
import com.lanmerio.cn.ui.theme.Primary
import kotlinx.coroutines.launch

// 个人资料页：昵称与紧急联系人
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(onNavigateBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    val userProfile = remember { mutableStateOf<UserProfile?>(null) }
    val nickname = remember { mutableStateOf("") }
    val emergencyEmail = remember { mutableStateOf("") }
    val emergencyDescription = remember { mutableStateOf("") }
    val successMessage = remember { mutableStateOf<String?>(null) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val isSaving = remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        // On failure the effect stops early, leaving the fields empty and the error shown below
        // the form.
        val profile = requestData(errorMessage) { ApiClient.apiService.getProfile() } ?: return@LaunchedEffect
        userProfile.value = profile
        // Missing server values become empty strings, so the text fields always hold text.
        nickname.value = profile.nickname ?: ""
        emergencyEmail.value = profile.emergencyEmail ?: ""
        emergencyDescription.value = profile.emergencyDescription ?: ""
    }

    Scaffold(
        topBar = { TopAppBar(title = { Text("个人资料") }, navigationIcon = { ProfileNavigationIcon(onNavigateBack) }) }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .pointerInput(Unit) { ProfileTapGestures(focusManager) }
                .verticalScroll(rememberScrollState())
        ) {
            ProfileBasicInfoSection(nickname, userProfile)
            ProfileEmergencyContent(emergencyEmail, emergencyDescription, focusManager)
            // Success and error messages appear above the save button; both are cleared whenever a
            // save starts.
            successMessage.value?.let { Text(it, color = Primary, modifier = Modifier.padding(horizontal = 20.dp)) }
            errorMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 20.dp)) }
            // The flags and messages are reset before the launch, so the button disables and old
            // messages vanish immediately; saveProfile receives the same states to report back
            // through.
            Button(
                onClick = {
                    isSaving.value = true
                    successMessage.value = null
                    errorMessage.value = null
                    scope.launch { saveProfile(nickname, emergencyEmail, emergencyDescription, successMessage, errorMessage, isSaving) }
                },
                enabled = !isSaving.value,
                modifier = Modifier.fillMaxWidth().padding(20.dp)
            ) {
                // While saving, a small spinner replaces the label.
                if (isSaving.value) CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                else Text("保存")
            }
        }
    }
}
