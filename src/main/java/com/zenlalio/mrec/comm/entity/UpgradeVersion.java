/*
 * Parses an upgrade description in XML into the newest version's fields plus a list of earlier
 * versions, and compares a version string against the newest one. It is used as a single shared
 * instance. setData must run before checkVersion can return true, because mCurVersion stays null
 * until a version tag outside the previous section is parsed.
 */
package com.zenlalio.mrec.comm.entity;

import android.util.Xml;

import com.zenlalio.mrec.utils.log.LogHelper;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 版本升级管理类
 */

public class UpgradeVersion {

    public String mCurVersion = null;//升级的最新版本
    public String mEnContent = null;//升级内容英文
    public String mCnContent = null;//升级内容中文
    public String mDate = null;//升级日期
    /**
     * Filled only by setData. It is never cleared, so calling setData a second time appends the
     * history again after the earlier entries.
     */
    public ArrayList<OldUpgradeVersion> mOldUgpradeList = new ArrayList<OldUpgradeVersion>();

    public class OldUpgradeVersion {
        public String version;
        public String enContent;
        public String cnContent;
        public String date;
    }

    private static UpgradeVersion mInstance = null;

    /**
     * Creates the instance lazily on first call and returns that same object on later calls, so
     * every caller shares its fields.
     */
    static public UpgradeVersion getInstance() {
        if(mInstance == null){
            mInstance = new UpgradeVersion();
        }

        return mInstance;
    }

    private UpgradeVersion(){

    }

    /**
     * Walks the XML as pull events. Tags seen before the previous tag fill the current fields, and
     * after it each version start tag begins a new history record. Parse or read errors print a
     * stack trace and return, keeping whatever was filled before the error.
     */
    public void setData(String data) {

        //  xml对象
        XmlPullParser parser = Xml.newPullParser();


        try {
            parser.setInput(new StringReader(data));

            OldUpgradeVersion oldVersion = null;

            int eventType = parser.getEventType();
            boolean isPrevious = false;

            while (eventType != XmlPullParser.END_DOCUMENT) {

                // Null for events that are not tags, such as text; the equals calls below are
                // written as literal.equals(name) so a null name simply matches nothing.
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("version".equals(name)) {
                            if(isPrevious) {
                                oldVersion = new OldUpgradeVersion();
                                // Reads the version tag's first attribute by position, whatever
                                // that attribute is named, so the version must be the tag's first
                                // attribute.
                                oldVersion.version = parser.getAttributeValue(0);
                            } else {
                                mCurVersion = parser.getAttributeValue(0);
                            }
                        } else if ("en".equals(name)) {
                            if(isPrevious) {
                                // nextText reads the element's text and leaves the parser on its
                                // end tag, and the next() call at the loop's end moves past it.
                                // These end tags therefore never reach the END_TAG case.
                                oldVersion.enContent = parser.nextText();
                            } else {
                                mEnContent = parser.nextText();
                            }
                        } else if ("cn".equals(name)) {
                            if(isPrevious) {
                                oldVersion.cnContent = parser.nextText();
                            } else {
                                mCnContent = parser.nextText();
                            }
                        } else if ("date".equals(name)) {
                            if(isPrevious) {
                                oldVersion.date = parser.nextText();
                            } else {
                                mDate = parser.nextText();
                            }
                        } else if("previous".equals(name)) {
                            // Never reset to false, so every tag after the previous tag is treated
                            // as history until the document ends.
                            isPrevious = true;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if(isPrevious && "version".equals(name)) {
                            // Adds the record on the version end tag. A following en, cn or date
                            // tag still writes into this same object until the next version start
                            // tag replaces oldVersion.
                            mOldUgpradeList.add(oldVersion);
                        }
                        break;

                }
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean checkVersion(String serverVersion) {
        LogHelper.logError("111 version: " + serverVersion + ", mCurVersion: " + mCurVersion);
        if(mCurVersion != null && serverVersion != null) {
            LogHelper.logError("version: " + serverVersion + ", mCurVersion: " + mCurVersion);
            // Compares the strings character by character, not numerically. For example,
            // serverVersion "1.10" against mCurVersion "1.2" compares '1' with '2' and returns
            // true. A null on either side returns false.
            return  serverVersion.compareTo(mCurVersion) < 0;
        }
        return false;
    }
}
