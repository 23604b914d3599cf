package com.ixtetix.flashloan.main.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务端下发的申请表单: 一组字段。
 */
public class DynamicFormBean {
    private String name;
    private List<FieldsBean> fields;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<FieldsBean> getFields() {
        return fields;
    }

    public void setFields(List<FieldsBean> fields) {
        this.fields = fields;
    }

    /**
     * 表单字段: type 决定编辑方式; 金额字段有 min/max/scale 或 options。
     */
    public static class FieldsBean implements Serializable {
        private String key;
        private String name;
        private String type;
        private String subType;
        private String unit;
        private String regex;
        private String error;
        private String emptymsg;
        private String defaultValue;
        private String min;
        private String max;
        private String scale;
        private ArrayList<SelectorOption> options;
        private ArrayList<SubsetBean> subset;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getSubType() {
            return subType;
        }

        public void setSubType(String subType) {
            this.subType = subType;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getRegex() {
            return regex;
        }

        public void setRegex(String regex) {
            this.regex = regex;
        }

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }

        public String getEmptymsg() {
            return emptymsg;
        }

        public void setEmptymsg(String emptymsg) {
            this.emptymsg = emptymsg;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public void setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        public String getMin() {
            return min;
        }

        public void setMin(String min) {
            this.min = min;
        }

        public String getMax() {
            return max;
        }

        public void setMax(String max) {
            this.max = max;
        }

        public String getScale() {
            return scale;
        }

        public void setScale(String scale) {
            this.scale = scale;
        }

        public ArrayList<SelectorOption> getOptions() {
            return options;
        }

        public void setOptions(ArrayList<SelectorOption> options) {
            this.options = options;
        }

        public ArrayList<SubsetBean> getSubset() {
            return subset;
        }

        public void setSubset(ArrayList<SubsetBean> subset) {
            this.subset = subset;
        }

        /**
         * 选项: 显示名与提交值。
         */
        public static class SelectorOption implements Serializable {
            private String name;
            private String value;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }

        /**
         * 组合字段的一个子字段。
         */
        public static class SubsetBean implements Serializable {
            private String key;
            private String name;
            private String title;
            private String type;
            private String subType;
            private String unit;
            private String regex;
            private String error;
            private String emptymsg;
            private String defaultValue;
            private String defaultSubsetValue;
            private ArrayList<SelectorOption> options;

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getSubType() {
                return subType;
            }

            public void setSubType(String subType) {
                this.subType = subType;
            }

            public String getUnit() {
                return unit;
            }

            public void setUnit(String unit) {
                this.unit = unit;
            }

            public String getRegex() {
                return regex;
            }

            public void setRegex(String regex) {
                this.regex = regex;
            }

            public String getError() {
                return error;
            }

            public void setError(String error) {
                this.error = error;
            }

            public String getEmptymsg() {
                return emptymsg;
            }

            public void setEmptymsg(String emptymsg) {
                this.emptymsg = emptymsg;
            }

            public String getDefaultValue() {
                return defaultValue;
            }

            public void setDefaultValue(String defaultValue) {
                this.defaultValue = defaultValue;
            }

            public String getDefaultSubsetValue() {
                return defaultSubsetValue;
            }

            public void setDefaultSubsetValue(String defaultSubsetValue) {
                this.defaultSubsetValue = defaultSubsetValue;
            }

            public ArrayList<SelectorOption> getOptions() {
                return options;
            }

            public void setOptions(ArrayList<SelectorOption> options) {
                this.options = options;
            }
        }
    }
}
