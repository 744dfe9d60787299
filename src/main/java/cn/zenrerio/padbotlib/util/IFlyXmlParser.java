/*
 * Extracts the text of the first rawtext element from a language-understanding XML result,
 * returning an empty string for empty input, a missing element or any parse failure.
 */
package cn.zenrerio.padbotlib.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * 语义理解XML结果的解析：取 rawtext 节点的原始文字
 */
public class IFlyXmlParser {

    public static String parseNluResult(String xml) {
        if (StringUtils.isEmpty(xml)) {
            return "";
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "rawtext".equals(parser.getName())) {
                    // Returns at the first rawtext start tag in document order, so later ones are
                    // ignored; nextText reads the element's text before
                    // StringUtils.getTrimedString is applied.
                    return StringUtils.getTrimedString(parser.nextText());
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
