package com.galsanex.treefinancetools.pojo;

/**
 * WebView cookie 库里的一条 cookie
 */
public class CCookie {

    private final String domain;
    private final String name;
    private final String value;
    private final String path;

    public CCookie(String domain, String name, String value, String path) {
        this.domain = domain;
        this.name = name;
        this.value = value;
        this.path = path;
    }

    public String getDomain() {
        return domain;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return name + "; domain=" + domain + "; path=" + path;
    }
}
