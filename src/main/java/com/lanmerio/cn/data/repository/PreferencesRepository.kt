/*
 * Persists session and app settings in a single Preferences DataStore and exposes each value as a
 * Flow that re-emits whenever the store changes. Getters turn a missing key into "" or 0, so
 * callers never receive null. Writers run inside DataStore's edit block, so the read-modify-write
 * updates of the read-notification list start from the current stored value. Login state is
 * derived from the token key alone.
 */
package com.lanmerio.cn.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Top-level delegate, so every PreferencesRepository instance, whatever Context it is given, reads
 * and writes the same "settings" store.
 */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

class PreferencesRepository(private val context: Context) {
    
    companion object {
        private val TOKEN_KEY = stringPreferencesKey("token")
        private val USER_ID_KEY = intPreferencesKey("user_id")
        private val USER_EMAIL_KEY = stringPreferencesKey("user_email")
        private val USER_NICKNAME_KEY = stringPreferencesKey("user_nickname")
        private val ANNOUNCEMENT_DISMISSED_DATE_KEY = stringPreferencesKey("announcement_dismissed_date")
        private val LAST_CHECKED_VERSION_KEY = intPreferencesKey("last_checked_version")
        private val READ_NOTIFICATION_IDS_KEY = stringPreferencesKey("read_notification_ids")
    }

    // Token
    fun getToken(): Flow<String> = context.dataStore.data.map { it[TOKEN_KEY] ?: "" }

    suspend fun setToken(token: String) {
        context.dataStore.edit { it[TOKEN_KEY] = token }
    }

    // User Info
    fun getUserId(): Flow<Int> = context.dataStore.data.map { it[USER_ID_KEY] ?: 0 }

    fun getUserEmail(): Flow<String> = context.dataStore.data.map { it[USER_EMAIL_KEY] ?: "" }

    fun getUserNickname(): Flow<String> = context.dataStore.data.map { it[USER_NICKNAME_KEY] ?: "" }

    suspend fun setUserInfo(id: Int, email: String, nickname: String?) {
        context.dataStore.edit {
            it[USER_ID_KEY] = id
            it[USER_EMAIL_KEY] = email
            // A null nickname is stored as "", so getUserNickname cannot distinguish an absent
            // nickname from one never set.
            it[USER_NICKNAME_KEY] = nickname ?: ""
        }
    }

    // Announcement dismissed date
    fun getAnnouncementDismissedDate(): Flow<String> = context.dataStore.data.map { it[ANNOUNCEMENT_DISMISSED_DATE_KEY] ?: "" }

    suspend fun setAnnouncementDismissedDate(date: String) {
        context.dataStore.edit { it[ANNOUNCEMENT_DISMISSED_DATE_KEY] = date }
    }

    // Last checked version
    fun getLastCheckedVersion(): Flow<Int> = context.dataStore.data.map { it[LAST_CHECKED_VERSION_KEY] ?: 0 }

    suspend fun setLastCheckedVersion(versionCode: Int) {
        context.dataStore.edit { it[LAST_CHECKED_VERSION_KEY] = versionCode }
    }

    // Read notification IDs, stored as a comma-separated string
    fun getReadNotificationIds(): Flow<Set<Int>> = context.dataStore.data.map { preferences ->
        val idsString = preferences[READ_NOTIFICATION_IDS_KEY] ?: ""
        // Pieces that do not parse as Int are dropped rather than failing, e.g. "3,x,5" yields {3,
        // 5}.
        if (idsString.isEmpty()) emptySet()
        else idsString.split(",").mapNotNull { it.toIntOrNull() }.toSet()
    }

    suspend fun addReadNotificationId(id: Int) {
        context.dataStore.edit { preferences ->
            val currentIds = preferences[READ_NOTIFICATION_IDS_KEY] ?: ""
            // Empty pieces are filtered before parsing; the set keeps insertion order and ignores
            // duplicates, so adding 5 to "3,5" rewrites "3,5" and adding 7 gives "3,5,7".
            val idsSet = currentIds.split(",").filter { it.isNotEmpty() }.mapNotNull { it.toIntOrNull() }.toMutableSet()
            idsSet.add(id)
            preferences[READ_NOTIFICATION_IDS_KEY] = idsSet.joinToString(",")
        }
    }

    suspend fun markAllNotificationsAsRead(ids: List<Int>) {
        context.dataStore.edit { preferences ->
            val currentIds = preferences[READ_NOTIFICATION_IDS_KEY] ?: ""
            val idsSet = currentIds.split(",").filter { it.isNotEmpty() }.mapNotNull { it.toIntOrNull() }.toMutableSet()
            // Merges into the stored ids instead of replacing them, so ids missing from the list
            // stay marked read, and an empty list rewrites the same set.
            idsSet.addAll(ids)
            preferences[READ_NOTIFICATION_IDS_KEY] = idsSet.joinToString(",")
        }
    }

    // Clear all
    suspend fun clear() {
        // Removes every key including the token, so isLoggedIn then emits false and all getters
        // fall back to their defaults.
        context.dataStore.edit { it.clear() }
    }

    // Check if logged in
    fun isLoggedIn(): Flow<Boolean> = context.dataStore.data.map { !it[TOKEN_KEY].isNullOrEmpty() }
}
