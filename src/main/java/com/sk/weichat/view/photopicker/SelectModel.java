package com.sk.weichat.view.photopicker;

/**
 * How the photo picker selects.
 */
public enum SelectModel {
    /** Several photos, up to the picker's maximum; the answer is a list. */
    MULTI
}
