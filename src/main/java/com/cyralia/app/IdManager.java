/*
 * Lazily created singleton that keeps one random UUID per installation. init reads it from the
 * private "AppPreferences" file under "DeviceId", and when the key is absent it generates a UUID
 * and stores it. getDeviceId returns null until init has run.
 */
package com.cyralia.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备标识：首次初始化时生成，保存在 SharedPreferences 中，之后一直沿用。
 */
public class IdManager {

    private static IdManager instance;
    private String deviceId;

    public static synchronized IdManager getInstance() {
        if (instance == null) {
            instance = new IdManager();
        }
        return instance;
    }

    public void init(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        deviceId = sharedPreferences.getString("DeviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            sharedPreferences.edit().putString("DeviceId", deviceId).apply();
        }
    }

    public String getDeviceId() {
        return deviceId;
    }
}
