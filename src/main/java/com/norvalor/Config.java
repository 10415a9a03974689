/*
 * Shares two mutable version counters starting at zero and a fixed APK save path.
 */
package com.norvalor;

public class Config
{
    public static int localVersion = 0;
    public static int serverVersion = 0;
    public static final String savePath = "/sdcard/test/";
    public static final String saveFileName = savePath + "test.apk";
}
