/*
 * Converts string data to and from small XML documents. A list of maps becomes a List root with
 * one Value element per map, and each map key becomes a child element name; a single string
 * becomes one Value element. The parse methods read such text back with a pull parser. One takes
 * the first text node; the other collects the texts of innermost elements in document order. Every
 * method logs parse and write errors instead of throwing and returns whatever was produced before
 * the error.
 */
package com.pelrimex.common.utils;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XmlUtils {

	private final static String Element_Name_List = "List";
	private final static String Element_Name_Value = "Value";

	public static String serialize(List<HashMap<String, String>> list) {
		if (list == null)
			return "";
		StringWriter sw = new StringWriter();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();
			serializer.setOutput(sw);
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, Element_Name_List);
			// Keys are written directly as element names, so each must be a legal XML name.
			// Children follow HashMap iteration order, not insertion order.
			for (HashMap<String, String> map : list) {
				serializer.startTag(null, Element_Name_Value);
				Set<Map.Entry<String, String>> set = map.entrySet();
				for (Map.Entry<String, String> entry : set) {
					serializer.startTag(null, entry.getKey());
					// Null values become empty elements, which parseListValues reads back as empty
					// strings, not null.
					String text = entry.getValue() == null ? "" : entry.getValue();
					serializer.text(text);
					serializer.endTag(null, entry.getKey());
				}
				serializer.endTag(null, Element_Name_Value);
			}
			serializer.endTag(null, Element_Name_List);
			serializer.endDocument();
		} catch (XmlPullParserException e) {
			Log.e("PelrimexAndroidCommon", "XmlUtils::serialize. Xml序列化出错。", e);
		} catch (IllegalArgumentException e) {
			Log.e("PelrimexAndroidCommon", "XmlUtils::serialize. Xml序列化出错。", e);
		} catch (IllegalStateException e) {
			Log.e("PelrimexAndroidCommon", "XmlUtils::serialize. Xml序列化出错。", e);
		} catch (IOException e) {
			Log.e("PelrimexAndroidCommon", "XmlUtils::serialize. Xml序列化出错。", e);
		}
		// After an error, the partial document written so far is returned.
		return sw.toString();
	}

	public static String serialize(String value) {
		StringWriter sw = new StringWriter();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();
			serializer.setOutput(sw);
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, Element_Name_Value);
			String text = value == null ? "" : value;
			serializer.text(text);
			serializer.endTag(null, Element_Name_Value);
			serializer.endDocument();
		} catch (XmlPullParserException e) {
			Log.e("PelrimexAndroidCommon", "XmlUtils::serialize. Xml序列化出错。", e);
		} catch (IllegalArgumentException e) {
			Log.e("PelrimexAndroidCommon", "XmlUtils::serialize. Xml序列化出错。", e);
		} catch (IllegalStateException e) {
			Log.e("PelrimexAndroidCommon", "XmlUtils::serialize. Xml序列化出错。", e);
		} catch (IOException e) {
			Log.e("PelrimexAndroidCommon", "XmlUtils::serialize. Xml序列化出错。", e);
		}
		return sw.toString();
	}

	public static String parseSingleValue(String xml) {
		if (xml == null || xml.length() == 0)
			return "";
		String result = "";
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new StringReader(xml));
			// The first TEXT event wins, so <Value>abc</Value> gives abc. An empty element has no
			// text event, so the loop runs to the end and returns the empty result.
			int type = parser.getEventType();

			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.TEXT:
					return parser.getText();
				}
				type = parser.next();
			}
		} catch (XmlPullParserException e) {
			Log.e("PelrimexAndroidCommon", "Xml解析异常: " + e);
		} catch (IOException e) {
			Log.e("PelrimexAndroidCommon", "Xml解析异常: " + e);
		}
		return result;
	}

	public static String[] parseListValues(String xml) {
		if (xml == null || xml.length() == 0)
			return null;
		List<String> list = new ArrayList<String>();
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new StringReader(xml));
			int type = parser.getEventType();
			int lastType = -1;
			String value = null;
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_TAG:
					// Elements at depth 1 or 2 start with null, so an end tag with no text since
					// then adds nothing. Elements at depth 3 or deeper start with empty, so a key
					// element without text still yields an entry.
					value = parser.getDepth() > 2 ? "" : null;
					break;
				case XmlPullParser.TEXT:
					value = parser.getText();
					break;
				case XmlPullParser.END_TAG:
					// Only an end tag directly after a start or text event closes a leaf; one
					// after another end tag closes a container. Example: in <a>x</a></Value>, x is
					// added at </a> and </Value> adds nothing.
					if (lastType != XmlPullParser.END_TAG && value != null) {
						list.add(value);
					}
				}
				lastType = type;
				type = parser.next();
			}
		} catch (XmlPullParserException e) {
			Log.e("PelrimexAndroidCommon", "Xml解析异常: " + e);
		} catch (IOException e) {
			Log.e("PelrimexAndroidCommon", "Xml解析异常: " + e);
		}
		// On a parse error, the values found before it are returned.
		return list.toArray(new String[0]);
	}

	private XmlUtils() {
	}
}
