package com.albenia.demoapp.helper;

import java.util.regex.Pattern;

/**
 * Tells HTML text from plain text.
 */
public class HtmlUtils
{
    // An opening, closing or self-closing tag, e.g. <p>, </b>, <br/> or <a href="x">.
    private static final Pattern TAG_PATTERN = Pattern.compile("</?[a-zA-Z][a-zA-Z0-9]*(\\s[^<>]*)?/?>");

    /**
     * True when the text holds at least one HTML tag; null gives false.
     */
    public static boolean isHtml(String text)
    {
        return text != null && TAG_PATTERN.matcher(text).find();
    }
}
