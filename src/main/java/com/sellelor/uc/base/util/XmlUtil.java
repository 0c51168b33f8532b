/*
 * Turns upgrade-description XML into a VersionInfo by walking it with a namespace-aware pull
 * parser. The object is created on the START_DOCUMENT event and filled from "release", "file" and
 * "notes" start tags; other tags are only logged. Parser and I/O errors propagate to the caller.
 */
package com.sellelor.uc.base.util;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.settings.VersionInfo;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * xml解析工具
 * 
 */
public class XmlUtil {
    private static final String TAG = "XmlUtil";

    public static VersionInfo parseUpgradeVersion(String XMLText) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(XMLText));

        int eventType = parser.getEventType();

        VersionInfo info=null;
        // Later tags overwrite earlier values, so a "file" version replaces a "release" version. A
        // missing or unparsable timestamp or size becomes 0.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_DOCUMENT) {
                info=new VersionInfo();
            } else if (eventType == XmlPullParser.START_TAG) {
                LogUtil.d(TAG, "Start tag " + parser.getName());
                if ("release".equals(parser.getName())) {
                    info.versionName = (parser.getAttributeValue(null, "version"));
                    info.timestamp = (StringUtil
                            .parseStringToLong(parser.getAttributeValue(null, "timestamp"), 0));
                } else if ("file".equals(parser.getName())) {
                    info.versionName = parser.getAttributeValue(null, "version");
                    info.url = parser.getAttributeValue(null, "path");
                    info.checkSum = parser.getAttributeValue(null, "checksum");
                    info.size = StringUtil
                            .parseStringToLong(parser.getAttributeValue(null, "size"), 0);
                } else if ("notes".equals(parser.getName())) {
                    // nextText reads the element's text and leaves the parser on its end tag, so
                    // the following next() continues after the notes element.
                    info.description = parser.nextText();
                }
            } 
            eventType = parser.next();
        }
        return info;
    }

}
