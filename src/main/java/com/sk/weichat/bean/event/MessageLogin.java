package com.sk.weichat.bean.event;

/**
 * Posted on the EventBus when the login flow ends; the login screens close on it.
 */
public class MessageLogin {
}
