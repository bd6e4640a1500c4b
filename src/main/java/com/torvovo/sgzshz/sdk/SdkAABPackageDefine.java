package com.torvovo.sgzshz.sdk;

public class SdkAABPackageDefine
{
    // aab 包这个值是 true
    public static String isAABPackage = "false";
}
