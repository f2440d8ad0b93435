package com.albenia.demoapp.html;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import org.htmlcleaner.ContentNode;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.Utils;

/**
 * Turns the content of a cleaned HTML node into styled text for a TextView: bold, italic,
 * underline, links, line breaks, bullets and paragraph breaks. Other tags give their text only.
 */
public class HtmlTextRenderer {

    private final Context context;

    public HtmlTextRenderer(Context context) {
        this.context = context;
    }

    /**
     * Renders the children of node, not the node's own tag. The second argument is not used.
     * Leading and trailing blank space is dropped.
     */
    public CharSequence render(TagNode node, Object unused) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (node != null) {
            renderChildren(node, builder);
        }
        int end = builder.length();
        while (end > 0 && Character.isWhitespace(builder.charAt(end - 1))) {
            end--;
        }
        builder.delete(end, builder.length());
        int start = 0;
        while (start < builder.length() && Character.isWhitespace(builder.charAt(start))) {
            start++;
        }
        builder.delete(0, start);
        return builder;
    }

    private void renderChildren(TagNode node, SpannableStringBuilder builder) {
        for (Object child : node.getAllChildren()) {
            if (child instanceof ContentNode) {
                appendText(((ContentNode) child).getContent(), builder);
            } else if (child instanceof TagNode) {
                renderTag((TagNode) child, builder);
            }
            // Comments and other tokens give no text.
        }
    }

    private void renderTag(TagNode tag, SpannableStringBuilder builder) {
        String name = tag.getName();
        int start = builder.length();
        switch (name) {
            case "br":
                builder.append('\n');
                break;
            case "script":
            case "style":
                break;
            case "b":
            case "strong":
                renderChildren(tag, builder);
                setSpan(builder, new StyleSpan(Typeface.BOLD), start);
                break;
            case "i":
            case "em":
                renderChildren(tag, builder);
                setSpan(builder, new StyleSpan(Typeface.ITALIC), start);
                break;
            case "u":
                renderChildren(tag, builder);
                setSpan(builder, new UnderlineSpan(), start);
                break;
            case "a":
                renderChildren(tag, builder);
                String href = tag.getAttributeByName("href");
                if (href != null && !href.isEmpty()) {
                    setSpan(builder, new URLSpan(href), start);
                }
                break;
            case "li":
                startLine(builder);
                builder.append("\u2022 ");
                renderChildren(tag, builder);
                startLine(builder);
                break;
            case "ul":
            case "ol":
                startLine(builder);
                renderChildren(tag, builder);
                startLine(builder);
                break;
            case "p":
            case "div":
                startParagraph(builder);
                renderChildren(tag, builder);
                startParagraph(builder);
                break;
            default:
                renderChildren(tag, builder);
        }
    }

    /**
     * Entities are decoded and runs of white space (line breaks of the source included) become
     * one space; a space at the start of a line is dropped.
     */
    private void appendText(String raw, SpannableStringBuilder builder) {
        String text = Utils.deserializeEntities(raw, true).replaceAll("[ \\t\\n\\r\\f]+", " ");
        int length = builder.length();
        if (text.startsWith(" ") && (length == 0 || builder.charAt(length - 1) == '\n'
                || builder.charAt(length - 1) == ' ')) {
            text = text.substring(1);
        }
        builder.append(text);
    }

    private void setSpan(SpannableStringBuilder builder, Object span, int start) {
        if (builder.length() > start) {
            builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    // Ends the current line unless the text is empty or already at a line start.
    private void startLine(SpannableStringBuilder builder) {
        trimTrailingSpace(builder);
        int length = builder.length();
        if (length > 0 && builder.charAt(length - 1) != '\n') {
            builder.append('\n');
        }
    }

    // Leaves one empty line between paragraphs.
    private void startParagraph(SpannableStringBuilder builder) {
        startLine(builder);
        int length = builder.length();
        if (length > 1 && builder.charAt(length - 2) != '\n') {
            builder.append('\n');
        }
    }

    private void trimTrailingSpace(SpannableStringBuilder builder) {
        int length = builder.length();
        if (length > 0 && builder.charAt(length - 1) == ' ') {
            builder.delete(length - 1, length);
        }
    }
}
