package com.sk.weichat.bean;

/**
 * One article of a multi-article message: its title, cover image and link.
 */
public class TextImgBean {
    public String title;
    public String img;
    public String url;
}
