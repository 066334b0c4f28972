/*
 * Returns the cached last known location when one exists, or else requests a single fresh fix.
 * Errors while reading the cache are ignored and fall through to the live request, and the result
 * is null if no fix arrives within 30 seconds.
 */
package com.lanmerio.cn.ui.screens

import android.annotation.SuppressLint
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.Priority
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeoutOrNull

// 通过 FusedLocationProviderClient 获取当前位置，优先返回缓存位置，缓存不可用则请求一次性定位
@SuppressLint("MissingPermission")
internal suspend fun fetchCurrentLocation(
    fusedLocationClient: FusedLocationProviderClient
): Location? {
    // 优先尝试获取最后已知位置
    try {
        val lastLocation = fusedLocationClient.lastLocation.await()
        if (lastLocation != null) return lastLocation
    } catch (_: Exception) {
        // 忽略异常，进入定位请求流程
    }

    // 缓存位置不可用，请求一次性定位；超时则取消请求并返回 null
    return withTimeoutOrNull(30_000L) { suspendCancellableCoroutine { continuation ->
        val locationCallback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                // Unregisters on the first result, and the isActive check stops a second resume
                // after a timeout.
                fusedLocationClient.removeLocationUpdates(this)
                if (continuation.isActive) {
                    continuation.resume(result.lastLocation, null)
                }
            }
        }
        // Uses balanced power at a 5000 ms interval, no faster than 2000 ms, with one update and
        // no wait for better accuracy.
        val locationRequest = LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 5000L)
            .setWaitForAccurateLocation(false)
            .setMinUpdateIntervalMillis(2000L)
            .setMaxUpdates(1)
            .build()
        // The callback is delivered on the main thread's looper.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
        // On timeout or cancellation, removes the pending request so updates stop.
        continuation.invokeOnCancellation {
            fusedLocationClient.removeLocationUpdates(locationCallback)
        }
    } }
}
