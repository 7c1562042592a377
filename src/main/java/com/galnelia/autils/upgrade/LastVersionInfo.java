/*
 * Plain holder filled by Detect.fetch; needUpgrade is computed there, not read from the file.
 */
package com.galnelia.autils.upgrade;

/**
 * 版本配置文件中的最新版本
 */
public class LastVersionInfo {
    public boolean needUpgrade;
    public boolean forceUpgrade;
    public String appName;
    public String note;
    public String version;
}
