package com.tencent.tauth;

/**
 * Stand-in for the QQ sign-in SDK's error value; com.tencent.jsutil only passes it on.
 */
public class UiError {
}
