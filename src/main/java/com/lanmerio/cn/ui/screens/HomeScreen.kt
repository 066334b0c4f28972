/*
 * Runs the main screen: check-in, location reporting, profile status, the daily announcement,
 * update prompts, notifications and logout. All state is held in remembered MutableStates. Server
 * calls go through requestData, which returns the data or null and writes any failure into one
 * shared errorMessage that appears as a single dialog. Two launched effects each run once: one
 * obtains the location, asking for permission if neither location permission is granted; the other
 * loads the profile, notifications, announcement and version check in order. Check-in reuses the
 * latest location results, and the dialogs save the user's choices through the preferences
 * repository.
 */
package com.lanmerio.cn.ui.screens

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices
import com.lanmerio.cn.BuildConfig
import com.lanmerio.cn.data.model.Announcement
import com.lanmerio.cn.data.model.ApiResponse
import com.lanmerio.cn.data.model.CheckinData
import com.lanmerio.cn.data.model.CheckinRequest
import com.lanmerio.cn.data.model.LocationUpdateData
import com.lanmerio.cn.data.model.Notification
import com.lanmerio.cn.data.model.UserProfile
import com.lanmerio.cn.data.model.VersionInfo
import com.lanmerio.cn.data.repository.PreferencesRepository
import com.lanmerio.cn.network.ApiClient
import com.lanmerio.cn.ui.theme.TextPrimary
import com.lanmerio.cn.ui.theme.TextSecondary
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// 首页：签到、位置、公告、版本更新、通知与退出登录
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    preferencesRepository: PreferencesRepository,
    onNavigateToHistory: () -> Unit,
    onNavigateToProfile: () -> Unit,
    onLogout: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Both flows start from "", and the title falls back to the email whenever the nickname is
    // empty.
    val nickname by preferencesRepository.getUserNickname().collectAsState("")
    val email by preferencesRepository.getUserEmail().collectAsState("")
    val userProfile = remember { mutableStateOf<UserProfile?>(null) }
    val checkinData = remember { mutableStateOf<CheckinData?>(null) }
    val isCheckingIn = remember { mutableStateOf(false) }
    val currentLocation = remember { mutableStateOf<Location?>(null) }
    val locationData = remember { mutableStateOf<LocationUpdateData?>(null) }
    // null means no error dialog; every failed request overwrites the value, so only the latest
    // message is shown.
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val announcement = remember { mutableStateOf<Announcement?>(null) }
    val showAnnouncementDialog = remember { mutableStateOf(false) }
    val versionInfo = remember { mutableStateOf<VersionInfo?>(null) }
    val showUpdateDialog = remember { mutableStateOf(false) }
    val notifications = remember { mutableStateOf<List<Notification>>(emptyList()) }
    // IDs of notifications already read, loaded from preferences and extended locally as items are
    // tapped.
    val readNotificationIds = remember { mutableStateOf<Set<Int>>(emptySet()) }
    val showNotifications = remember { mutableStateOf(false) }

    // The previous profile is kept when the request fails; this runs at startup and again after
    // every check-in.
    val loadProfile: suspend () -> Unit = {
        requestData(errorMessage) { ApiClient.apiService.getProfile() }?.let { userProfile.value = it }
    }
    val fusedLocationClient = remember { LocationServices.getFusedLocationProviderClient(context) }
    // If no location comes back, nothing changes. Otherwise the coordinates are kept for check-in
    // and sent to the server, and locationData is replaced by the reply, or by null if that
    // request fails.
    val updateLocation: suspend () -> Unit = {
        fetchCurrentLocation(fusedLocationClient)?.let { location ->
            currentLocation.value = location
            locationData.value = requestData(errorMessage) {
                ApiClient.apiService.updateLocation(CheckinRequest(null, location.latitude, location.longitude))
            }
        }
    }
    // A grant of either fine or coarse location is enough to fetch; if both are denied the
    // location stays null and check-in sends null coordinates.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        if (result.values.any { it }) scope.launch { updateLocation() }
    }
    val locationPermissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    LaunchedEffect(Unit) {
        // Both permissions are checked, so a coarse-only grant still skips the prompt.
        if (locationPermissions.any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
            updateLocation()
        } else {
            permissionLauncher.launch(locationPermissions)
        }
    }
    // The steps run one after another. A failed request only returns null and sets the error, so
    // the later steps still run.
    LaunchedEffect(Unit) {
        loadProfile()
        readNotificationIds.value = preferencesRepository.getReadNotificationIds().first()
        notifications.value = requestData(errorMessage) { ApiClient.apiService.getNotifications() } ?: emptyList()
        announcement.value = requestData(errorMessage) { ApiClient.apiService.getLatestAnnouncement() }
        // Today's date as yyyy-MM-dd in the device locale, compared with the stored dismissal
        // date.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        // The announcement shows unless it was already dismissed today, so it returns at most once
        // per day.
        showAnnouncementDialog.value = announcement.value != null &&
            preferencesRepository.getAnnouncementDismissedDate().first() != today
        val versionCheck = requestData(errorMessage) { ApiClient.apiService.checkVersion(BuildConfig.VERSION_CODE) }
        val version = versionCheck?.version
        // Example: if the stored last-checked code is 5 and the server offers 6 with hasUpdate,
        // the dialog shows; once 6 is stored it no longer does.
        if (versionCheck?.hasUpdate == true && version != null &&
            version.versionCode > preferencesRepository.getLastCheckedVersion().first()
        ) {
            versionInfo.value = version
            showUpdateDialog.value = true
        }
    }

    // Example: three notifications with IDs 1, 2 and 3 and a read set of {1, 2} give a badge of 1;
    // at 0 no badge is drawn.
    val unreadCount = notifications.value.count { it.id !in readNotificationIds.value }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("你好，${nickname.ifEmpty { email }}", maxLines = 1) },
                actions = {
                    IconButton(onClick = { showNotifications.value = true }) {
                        BadgedBox(badge = { if (unreadCount > 0) Badge { Text("$unreadCount") } }) {
                            Icon(Icons.Default.Notifications, contentDescription = "通知")
                        }
                    }
                    IconButton(onClick = onNavigateToHistory) { Icon(Icons.Default.History, contentDescription = "签到记录") }
                    IconButton(onClick = onNavigateToProfile) { Icon(Icons.Default.Person, contentDescription = "个人资料") }
                    IconButton(onClick = { scope.launch { clearPreferencesAndLogout(preferencesRepository, onLogout) } }) {
                        Icon(Icons.Default.ExitToApp, contentDescription = "退出登录")
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            InfoCard(
                "签到状态",
                "上次签到: ${userProfile.value?.lastCheckin ?: "暂无"}",
                "未签到天数: ${userProfile.value?.daysWithoutCheckin ?: 0}"
            )
            // isCheckingIn is set before launching, so the button disables at once and a double
            // tap cannot send two check-ins.
            Button(
                onClick = {
                    isCheckingIn.value = true
                    scope.launch {
                        val location = currentLocation.value
                        // Uses the GPS description from the last location update and the last
                        // known coordinates; any of these may be null if no location was ever
                        // obtained.
                        val request = CheckinRequest(locationData.value?.gpsLocation, location?.latitude, location?.longitude)
                        requestData(errorMessage) { ApiClient.apiService.checkin(request) }?.let { checkinData.value = it }
                        // The profile reloads even when the check-in failed, so the last check-in
                        // time and days-without count follow the server.
                        loadProfile()
                        isCheckingIn.value = false
                    }
                },
                enabled = !isCheckingIn.value,
                modifier = Modifier.fillMaxWidth().height(56.dp)
            ) {
                Text("签到", fontSize = 18.sp)
            }
            checkinData.value?.let {
                InfoCard("签到成功", "时间: ${it.checkinTime}", "IP: ${it.ip}（${it.ipLocation ?: "未知"}）", "位置: ${it.location ?: "未知"}")
            }
            locationData.value?.let {
                InfoCard("当前位置", "IP: ${it.ip}（${it.ipLocation ?: "未知"}）", "GPS: ${it.gpsLocation ?: "未知"}")
            }
        }
    }

    val currentAnnouncement = announcement.value
    if (showAnnouncementDialog.value && currentAnnouncement != null) {
        // Tapping outside the dialog and pressing the button run the same action, which receives
        // the repository and the dialog flag.
        val dismiss: () -> Unit = { scope.launch { dismissAnnouncement(preferencesRepository, showAnnouncementDialog) } }
        AlertDialog(
            onDismissRequest = dismiss,
            title = { Text(currentAnnouncement.title) },
            text = { Text(currentAnnouncement.content) },
            confirmButton = { TextButton(onClick = dismiss) { Text("知道了") } }
        )
    }

    val version = versionInfo.value
    if (showUpdateDialog.value && version != null) {
        // A forced update can't be put off or dismissed.
        val forced = version.isForceUpdate == 1
        // Opening the download link leaves the dialog open. When the update is forced, Back and
        // outside taps are ignored and no dismiss button is offered.
        AlertDialog(
            onDismissRequest = { showUpdateDialog.value = false },
            properties = DialogProperties(dismissOnBackPress = !forced, dismissOnClickOutside = !forced),
            title = { Text("发现新版本 ${version.versionName}") },
            text = { Text(version.description ?: "") },
            confirmButton = {
                TextButton(onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(version.downloadUrl))) }) {
                    Text("更新")
                }
            },
            dismissButton = if (forced) null else {
                {
                    TextButton(onClick = {
                        scope.launch {
                            // Receives the state holding the offered version before the dialog
                            // hides; the startup check compares against the stored last-checked
                            // code.
                            saveLastCheckedVersion(preferencesRepository, versionInfo)
                            showUpdateDialog.value = false
                        }
                    }) { Text("稍后") }
                }
            }
        )
    }

    if (showNotifications.value) {
        // Every notification is listed, read or not; read ones are only styled differently.
        AlertDialog(
            onDismissRequest = { showNotifications.value = false },
            title = { Text("通知") },
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    if (notifications.value.isEmpty()) Text("暂无通知", color = TextSecondary)
                    notifications.value.forEach { notification ->
                        val isRead = notification.id in readNotificationIds.value
                        Column(modifier = Modifier.fillMaxWidth().clickable {
                            scope.launch {
                                // The ID is stored first and then added to the local set, which
                                // switches the title from bold primary text to normal secondary
                                // text.
                                preferencesRepository.addReadNotificationId(notification.id)
                                readNotificationIds.value += notification.id
                            }
                        }.padding(vertical = 8.dp)) {
                            Text(notification.title, color = if (isRead) TextSecondary else TextPrimary, fontWeight = if (isRead) FontWeight.Normal else FontWeight.Bold)
                            Text(notification.content, color = TextSecondary, fontSize = 14.sp)
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { scope.launch { markAllNotificationsAsRead(preferencesRepository, notifications, readNotificationIds) } }) {
                    Text("全部已读")
                }
            },
            dismissButton = { TextButton(onClick = { showNotifications.value = false }) { Text("关闭") } }
        )
    }

    // The dialog stays on screen for as long as errorMessage holds a message.
    errorMessage.value?.let { message ->
        AlertDialog(
            onDismissRequest = { clearErrorMessage(errorMessage) },
            title = { Text("提示") },
            text = { Text(message) },
            confirmButton = { TextButton(onClick = { clearErrorMessage(errorMessage) }) { Text("确定") } }
        )
    }
}

// 发起一次请求，成功时返回 data；服务器拒绝或网络出错时写入 errorMessage 并返回 null
internal suspend fun <T> requestData(
    errorMessage: MutableState<String?>,
    call: suspend () -> Response<ApiResponse<T>>
): T? = try {
    // Both an HTTP 2xx status and body success must hold. data is returned as it is, so a
    // successful reply with null data is not treated as an error.
    val response = call()
    if (response.isSuccessful && response.body()?.success == true) {
        response.body()?.data
    } else {
        // Retrofit gives no parsed body for non-2xx replies, so those get "请求失败" here.
        errorMessage.value = response.body()?.message ?: "请求失败"
        null
    }
} catch (e: Exception) {
    // Exceptions such as a lost connection become a message with the exception text instead of
    // propagating to the caller.
    errorMessage.value = "网络错误: ${e.message}"
    null
}

/**
 * Card with a bold title followed by each extra line in smaller secondary text; the vararg lets
 * callers pass two or three lines.
 */
@Composable
private fun InfoCard(title: String, vararg lines: String) {
    Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, color = TextPrimary, fontWeight = FontWeight.Bold, fontSize = 16.sp)
            lines.forEach { Text(it, color = TextSecondary, fontSize = 14.sp) }
        }
    }
}
