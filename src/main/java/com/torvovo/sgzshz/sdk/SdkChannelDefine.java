/*
 * Holds the channel name, initially "official", that SdkManager compares against "douyin" and
 * "taptap" and hands to the login, logout and Unity callbacks.
 */
package com.torvovo.sgzshz.sdk;

public class SdkChannelDefine
{
    public static String PACKAGE_NAME = "official";
}
