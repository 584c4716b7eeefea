/*
 * Reads an XML stream with the pull parser and turns each height element into a Height object,
 * filling its id, left and right from child elements whose text is parsed as int or float. One
 * loop walks the parser events: the list is created at the document start, a new Height begins at
 * each height start tag, and the object is appended at the matching end tag. The result keeps
 * document order, or is null for a null stream.
 */
package com.meizu.flyme.toolbox.util;

import android.util.Xml;

import com.meizu.flyme.toolbox.model.Height;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析Height配置
 */
public class HeightXmlParser implements Marker {
    /**
     * 解析输入流 得到高度配置列表
     *
     * @param in 配置输入流 为null时返回null
     */
    public List<Height> parse(InputStream in) throws Exception {
        if (in == null) {
            return null;
        }

        // 获取XmlPullParser的实例
        XmlPullParser parser = Xml.newPullParser();
        // 设置输入流 并指明编码方式
        parser.setInput(in, "UTF-8");
        // Both stay null until their events arrive; the parser reports START_DOCUMENT first, so
        // heights exists before any end tag adds to it.
        List<Height> heights = null;
        Height height = null;
        // 获取当前的事件类型
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:// 如果是文档开始符
                    heights = new ArrayList<>();// 实例化heights

                    break;
                case XmlPullParser.START_TAG:// 如果是开始标签
                    // 通过parser.getName()获取当前的标签名 判断标签的类型
                    if (parser.getName().equals("height")) {
                        height = new Height();// 实例化height
                    } else if (parser.getName().equals("id")) {
                        // 移到文本节点 再用getText()获取内容
                        eventType = parser.next();

                        int id = Integer.parseInt(parser.getText());
                        height.setId(id);
                    } else if (parser.getName().equals("left")) {
                        eventType = parser.next();

                        if (height != null) {
                            height.setLeft(Float.parseFloat(parser.getText()));
                        }
                    } else if (parser.getName().equals("right")) {
                        eventType = parser.next();

                        height.setRight(Float.parseFloat(parser.getText()));
                    }
                    break;
                case XmlPullParser.END_TAG:// 如果是结束标签
                    // 判断是否是height结束标签
                    if (parser.getName().equals("height")) {
                        heights.add(height);
                        height = null;
                    }
                    break;
            }
            // 切换到下一个类型
            eventType = parser.next();
        }
        return heights;
    }
}
