/*
 * Holds one entry of the known navigation app list: a display name paired with the Android package
 * name used to detect and launch that app.
 */
package com.telronex.dalink.main.bean;

/**
 * 导航列表
 */
public class MapBean {
    private String name;
    private String pakegeName;

    public MapBean(String name, String pakegeName) {
        super();
        this.name = name;
        this.pakegeName = pakegeName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPakegeName() {
        return pakegeName;
    }

    public void setPakegeName(String pakegeName) {
        this.pakegeName = pakegeName;
    }


}
