/*
 * Base for parsed commands. Besides the tag, type, serial number and device id, it keeps a text
 * buffer that parsers fill with values, each followed by ':'. toString returns that buffer without
 * its last character.
 */
package com.zenlalio.mrec.comm.cmdparser;

public abstract class BaseCmd {

    private CmdTag tag;
    private String cmdType;
    private String sn;
    private String deviceId;
    private String text;

    public void setCmdType(String cmdType) {
        this.cmdType = cmdType;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public BaseCmd() {
        // New commands start as E_UNDEFINED with an empty buffer, so toString on a command nothing
        // was appended to returns "".
        this.tag = CmdTag.E_UNDEFINED;
        this.text = "";
    }

    public CmdTag getTag() {
        return tag;
    }

    public void setTag(CmdTag tag) {
        this.tag = tag;
    }

    /**
     * Concatenation turns a null argument into the text "null" rather than failing.
     */
    public void appendText(String append) {
        this.text += append;
    }

    @Override
    public String toString() {
        if (text.isEmpty()) {
            return text;
        }
        // drop the trailing ':' separator
        return text.substring(0, text.length() - 1);
    }
}
