package com.sk.weichat.bean.event;

/**
 * Posted when a recharge has been paid.
 */
public class EventPaySuccess {
}
