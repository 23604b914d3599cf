package com.galsanex.cordova;

/**
 * config.xml 中的一个 feature: 服务名 -> 插件类 (或已建好的插件对象)
 */
public class PluginEntry {

    public final String service;
    public final String pluginClass;
    public final CordovaPlugin plugin;
    public final boolean onload;

    public PluginEntry(String service, String pluginClass, boolean onload) {
        this.service = service;
        this.pluginClass = pluginClass;
        this.plugin = null;
        this.onload = onload;
    }

    public PluginEntry(String service, CordovaPlugin plugin) {
        this.service = service;
        this.pluginClass = plugin.getClass().getName();
        this.plugin = plugin;
        this.onload = true;
    }
}
