/*
 * Collects key/value entries that each have an on/off flag, in the order addEntry was called. The
 * flag comes from a string sent alongside each key and value.
 */
package com.zenlalio.mrec.comm.cmdparser.entries;

import com.zenlalio.mrec.comm.cmdparser.BaseCmd;

import java.util.ArrayList;
import java.util.List;

public class EntryList extends BaseCmd {
    private List<Entry> entries = new ArrayList<>();

    public EntryList() {
        entries.clear();
    }

    public List<Entry> getEntries(){
        return entries;
    }

    /**
     * The flag is true only for "1", compared ignoring case. Any other string, such as "0" or "",
     * gives false, and a null enable throws NullPointerException before anything is added.
     */
    public void addEntry(String key, String value, String enable){
        entries.add(new Entry(key, value, enable.equalsIgnoreCase("1")));
    }

    /**
     * Inner, non-static class: each Entry keeps a reference to its EntryList, and code outside
     * this class needs an EntryList instance to construct one.
     */
    public class Entry {
        public String value;
        public boolean enabled;
        public String key;

        public Entry(String key, String value, boolean enable ) {
            this.value = value;
            this.enabled = enable;
            this.key = key;
        }
    }
}
