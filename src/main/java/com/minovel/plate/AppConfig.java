/*
 * Supplies the update server base URL, which the system property plate.update.url can override.
 */
package com.minovel.plate;

public class AppConfig {

    // 升级接口，系统属性 plate.update.url 可指向其他服务器
    public static String getUpdateUrl() {
        return System.getProperty("plate.update.url", "http://203.0.113.10:8006/Download/AppStore/Android/carOCR/");
    }
}
