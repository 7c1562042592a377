package com.minovel.plate;

public class AppConfig {

    // 升级接口
    public static String getUpdateUrl() {
        return "http://203.0.113.10:8006/Download/AppStore/Android/carOCR/";
    }
}
