/*
 * Constants only; compare statuses against these rather than the literals 1 and 2.
 */
package com.torvovo.sgzshz.sdk;

/**
 * Purchase states that payCallback sends to Unity as the first field.
 */
public class PayStatus {
    public static final int PAY_SUCCESS = 1;
    public static final int PAY_FAILED = 2;
}
