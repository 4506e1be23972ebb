/*
 * Mutable holder for one settings row; title and describe start null and are read and written only
 * through the getters and setters.
 */
package com.telronex.dalink.main.bean;

/**
 * 设置列表项：标题和描述
 */
public class SettingBean {
    private String title;
    private String describe;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
