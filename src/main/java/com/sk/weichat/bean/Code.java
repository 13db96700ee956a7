package com.sk.weichat.bean;

/**
 * The answer to a request for an SMS code. The code itself only reaches the phone, so the app
 * reads nothing from it.
 */
public class Code {
}
