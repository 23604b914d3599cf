/*
 * Builds immutable analytics event records and composes their names. A static factory fixes the
 * action id and page id. The Builder then gathers status, remarks and a business id, and build()
 * stamps the current time in seconds before copying the builder's fields into a new Event.
 * Event.toJson() serializes every field except desc through fastjson. EventNames and its empty
 * subclasses join a prefix and items with underscores into names such as "clk_btn_ok".
 */
package com.daldetec.module.analytics;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * 事件日志
 */
public class Event {

    @JSONField(name = "moduleId")
    public final String moduleId;

    @JSONField(name = "pageId")
    public final String pageId;

    @JSONField(name = "actionId")
    public final String actionId;

    /* 状态 */
    @JSONField(name = "actionStatus")
    public final String actionStatus;

    /* 创建时间戳(秒) */
    @JSONField(name = "actionTime")
    public final String actionTime;

    @JSONField(name = "bizId")
    public final String bizId;

    @JSONField(name = "remark1")
    public final String remark1;

    @JSONField(name = "remark2")
    public final String remark2;

    @JSONField(name = "remark3")
    public final String remark3;

    /**
     * Excluded from JSON in both directions, so it shows up only in toString() and never in
     * toJson() output.
     */
    @JSONField(deserialize = false, serialize = false)
    public final String desc;

    /**
     * Private, so an Event comes only from Builder.build(), which sets actionTime just before
     * calling here.
     */
    private Event(Builder builder) {
        this.moduleId = builder.actionId;
        this.pageId = builder.pageId;
        this.actionId = builder.moduleId;
        this.actionStatus = builder.actionStatus;
        this.actionTime = builder.actionTime;
        this.bizId = builder.bizId;
        this.remark1 = builder.remark1;
        this.remark2 = builder.remark2;
        this.remark3 = builder.remark3;
        this.desc = builder.desc;
    }

    public String toJson() {
        return JSON.toJSONString(this);
    }

    @Override
    public String toString() {
        return "Event{" +
                "moduleId='" + moduleId + '\'' +
                ", pageId='" + pageId + '\'' +
                ", actionId='" + actionId + '\'' +
                ", actionStatus='" + actionStatus + '\'' +
                ", actionTime='" + actionTime + '\'' +
                ", bizId='" + bizId + '\'' +
                ", remark1='" + remark1 + '\'' +
                ", remark2='" + remark2 + '\'' +
                ", remark3='" + remark3 + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }

    /**
     * Fixes the action id to "WIZ"; the returned builder still needs build() or toJson() to
     * produce anything.
     */
    public static Builder newWizBuilder(String pageId, String moduleId, String desc) {
        return new Builder("WIZ", pageId, moduleId, desc);
    }

    /**
     * Works like the WIZ factory but uses action id "EXCE" and fixes the page id to "exception",
     * so exception events need only a module id and a description.
     */
    public static Builder newExceptionBuilder(String moduleId, String desc) {
        return new Builder("EXCE", "exception", moduleId, desc);
    }

    /**
     * Gives the same result as newWizBuilder called with the same arguments.
     */
    public static Builder create(String pageId, String moduleId, String desc) {
        return newWizBuilder(pageId, moduleId, desc);
    }

    public static final class Builder {
        private String actionId;
        /**
         * Defaults to "0", so an event built without any status setter still carries a status.
         */
        private String actionStatus = "0";
        /**
         * Callers cannot set this; build() overwrites it on every call.
         */
        private String actionTime;
        private String bizId;
        private String remark1;
        private String remark2;
        private String remark3;
        private String desc;
        private String pageId;
        private String moduleId;

        private Builder() {
        }

        private Builder(String actionId, String pageId, String moduleId, String desc) {
            this.actionId = actionId;
            this.pageId = pageId;
            this.moduleId = moduleId;
            this.desc = desc;
        }

        /**
         * Each call stamps a fresh time and returns a new Event, so one builder can yield several
         * events that differ only in actionTime.
         */
        public Event build() {
            // Integer division truncates to whole seconds, e.g. 12,999 ms gives "12".
            long timeSeconds = System.currentTimeMillis() / 1000;
            this.actionTime = String.valueOf(timeSeconds);

            return new Event(this);
        }

        public Builder setActionStatus(String actionStatus) {
            this.actionStatus = actionStatus;
            return this;
        }

        public Builder setRemark1(String remark1) {
            this.remark1 = remark1;
            return this;
        }

        public Builder setRemark2(String remark2) {
            this.remark2 = remark2;
            return this;
        }

        public Builder setRemark3(String remark3) {
            this.remark3 = remark3;
            return this;
        }

        // 以下为调用方使用的别名: 状态 → actionStatus, 详情 → remark1, 描述 (含耗时) → remark2, 附加 → remark3
        public Builder status(String v) { return setActionStatus(v); }
        public Builder code(String v) { return setActionStatus(v); }
        public Builder setResult(String v) { return setActionStatus(v); }
        public Builder setResultCode(String v) { return setActionStatus(v); }
        public Builder resultCode(String v) { return setActionStatus(v); }
        public Builder setValue(String v) { return setActionStatus(v); }
        public Builder setDetail(String v) { return setRemark1(v); }
        public Builder detail(String v) { return setRemark1(v); }
        public Builder value(String v) { return setRemark1(v); }
        public Builder info(String v) { return setRemark1(v); }
        public Builder setDescription(String v) { return setRemark2(v); }
        public Builder setDesc(String v) { return setRemark2(v); }
        public Builder message(String v) { return setRemark2(v); }
        public Builder setExtra(String v) { return setRemark3(v); }
        public Builder extra(String v) { return setRemark3(v); }

        public Builder bizId(String bizId) {
            this.bizId = bizId;
            return this;
        }

        /**
         * Calls build() each time, so two calls a second apart can give JSON with different
         * actionTime values.
         */
        public String toJson() {
            return build().toJson();
        }

        /**
         * Joins with underscores and adds no prefix, e.g. path("home", "banner") gives
         * "home_banner", and no items give "".
         */
        public static String path(String... items) {
            return TextUtils.join("_", items);
        }

        /**
         * Delegates to EventNames, so categoryPath("clk", "ok") gives "clk_ok" and a bare category
         * comes back unchanged.
         */
        public static String categoryPath(String category, String... items) {
            return EventNames.buildEventName(category, items);
        }
    }

    public static class EventNames {
        /**
         * With at least one item, the result is the prefix, an underscore, then the items joined
         * by underscores, e.g. ("clk", "btn", "ok") gives "clk_btn_ok".
         */
        public static String buildEventName(String prefix, String... items) {
            String res = '_' + TextUtils.join("_", items);
            // Joining no items gives "", which would leave a lone "_", so the suffix is dropped
            // and only the prefix returns, e.g. buildEventName("vw") gives "vw".
            if (items.length == 0) {
                res = "";
            }
            return prefix + res;
        }

        /**
         * Yields "vw"; enter() returns the same name.
         */
        public static String pageView() {
            return buildEventName("vw");
        }

        /**
         * Yields "vw_quit"; leave() returns the same name.
         */
        public static String pageQuit() {
            return buildEventName("vw", "quit");
        }

        public static String click(String... items) {
            return buildEventName("clk", items);
        }

        public static String enter() {
            return pageView();
        }

        public static String leave() {
            return pageQuit();
        }

        /**
         * Behaves the same as buildEventName.
         */
        public static String join(String prefix, String... items) {
            return buildEventName(prefix, items);
        }
    }

    /* EventNames 的别名 */
    public static class Action extends EventNames {
    }

    /**
     * Adds nothing; the static EventNames methods are reachable through this name too, e.g.
     * Event.EventType.click("ok") gives "clk_ok".
     */
    public static class EventType extends EventNames {
    }

    /**
     * Also empty; Event.Names.pageView() still gives "vw".
     */
    public static class Names extends EventNames {
    }

}
