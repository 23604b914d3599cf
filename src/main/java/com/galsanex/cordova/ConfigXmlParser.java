package com.galsanex.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.galsanex.treefinancetools.LogUtil;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 读取 res/xml/&lt;name&gt;.xml: &lt;feature name="服务名"&gt;&lt;param name="android-package" value="插件类"/&gt;&lt;/feature&gt;
 * 和 &lt;preference name="" value=""/&gt;
 */
public class ConfigXmlParser {

    private final String name;
    private final ArrayList<PluginEntry> pluginEntries = new ArrayList<>();
    private final Map<String, String> preferences = new HashMap<>();

    public ConfigXmlParser(String name) {
        this.name = name;
    }

    public ArrayList<PluginEntry> getPluginEntries() {
        return pluginEntries;
    }

    public Map<String, String> getPreferences() {
        return preferences;
    }

    public void parse(Context context) {
        int id = context.getResources().getIdentifier(name, "xml", context.getPackageName());
        if (id == 0) {
            LogUtil.e("res/xml/" + name + ".xml is missing!");
            return;
        }
        XmlResourceParser xml = context.getResources().getXml(id);
        try {
            String service = null;
            String pluginClass = null;
            boolean onload = false;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = xml.getName();
                    if ("feature".equals(tag)) {
                        service = xml.getAttributeValue(null, "name");
                    } else if (service != null && "param".equals(tag)) {
                        String paramName = xml.getAttributeValue(null, "name");
                        if ("android-package".equals(paramName)) {
                            pluginClass = xml.getAttributeValue(null, "value");
                        } else if ("onload".equals(paramName)) {
                            onload = "true".equals(xml.getAttributeValue(null, "value"));
                        }
                    } else if ("preference".equals(tag)) {
                        preferences.put(xml.getAttributeValue(null, "name").toLowerCase(), xml.getAttributeValue(null, "value"));
                    }
                } else if (event == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
                    if (pluginClass != null) {
                        pluginEntries.add(new PluginEntry(service, pluginClass, onload));
                    }
                    service = null;
                    pluginClass = null;
                    onload = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            xml.close();
        }
    }
}
