package com.sk.weichat.bean.event;

/**
 * Posted on the EventBus when the user's phone number has been bound or changed.
 */
public class EventUpdateBandTelephoneAccount {
    /** The new number, masked (User.getDesensitizationPhoneNum). */
    public final String phone;
    /** "ok" when the binding succeeded. */
    public final String status;

    public EventUpdateBandTelephoneAccount(String phone, String status) {
        this.phone = phone;
        this.status = status;
    }
}
