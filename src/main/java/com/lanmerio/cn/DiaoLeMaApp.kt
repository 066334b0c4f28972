/*
 * Application subclass that, at process start, publishes itself through a static holder, then
 * creates the preferences repository and initializes the network client.
 */
package com.lanmerio.cn

import android.app.Application
import com.lanmerio.cn.data.repository.PreferencesRepository
import com.lanmerio.cn.network.ApiClient

/**
 * 应用入口类
 * 初始化全局单例和依赖
 */
class DiaoLeMaApp : Application() {

    companion object {
        lateinit var instance: DiaoLeMaApp
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // 初始化偏好设置仓库
        preferencesRepository = PreferencesRepository(this)
        // 初始化网络客户端
        ApiClient.init(this)
    }

    /**
     * Assigned in onCreate; any read before that throws UninitializedPropertyAccessException.
     */
    lateinit var preferencesRepository: PreferencesRepository
        private set
}
