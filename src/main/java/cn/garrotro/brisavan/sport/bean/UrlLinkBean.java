/*
 * Exposes a name and a link string through getters only; nothing in this class assigns them.
 */
package cn.garrotro.brisavan.sport.bean;

/**
 * 页面链接：名称和地址
 */
public class UrlLinkBean {
    private String name;
    private String link;

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }
}
