/*
 * Carries a named, typed group of display items as a BaseCmd subtype, with plain getters and
 * setters and no validation or copying. The group's own fields (type, title, name, remark)
 * describe the whole group. Each Item holds one row of text fields, and the group keeps the list
 * of Items exactly as it was passed to setItems.
 */
package com.zenlalio.mrec.comm.cmdparser.entries;

import com.zenlalio.mrec.comm.cmdparser.BaseCmd;

import java.util.List;

public class DeviceGroup extends BaseCmd {
    private String type;
    private String title;
    private String name;
    private String remark;
    /**
     * Holds the same list object given to setItems, not a copy, and stays null until setItems is
     * called, so callers of getItems must handle null.
     */
    private List<Item> items;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    /**
     * Static nested class, so an Item can be built without a DeviceGroup. In this class, label,
     * unit and format have only setters, so they can be written here but not read back. Only
     * value, hint and extra have getters.
     */
    public static class Item {
        private String label;
        private String value;
        private String unit;
        private String format;
        private String hint;
        private String extra;

        public void setLabel(String label) {
            this.label = label;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getHint() {
            return hint;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }
    }
}
