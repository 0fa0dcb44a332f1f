/*
 * Makes each img tag in HTML clickable by wrapping it in a link to an imagepreview URL. The URL
 * carries the tag's zero-based position and the full list of image URLs as URL-encoded JSON.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.web;

import com.daltaza.fkb.saas.android.app.yodoosaas.util.JsonUtils;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.NetworkUtils;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 处理HTML中的图片
 */
public class HtmlImageWrapper {
    private static final String IMAGE_TAG_FORMAT = new StringBuffer("<a href=\"")
            .append("imagepreview://preview.example?")
            .append("currentPosition")
            .append("=%1$s&")
            .append("PATHS")
            .append("=%2$s")
            .append("\">%3$s</a>")
            .toString();

    public static String wrapImageTags(String htmlText) {
        // If encoding fails, the raw JSON is used.
        String paths = JsonUtils.encodeJson(NetworkUtils.resolveImageUrls(htmlText));
        try {
            paths = URLEncoder.encode(paths, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Pattern imgTagPattern = Pattern.compile("<\\s*img\\s+([^>]*)\\s*>");
        Matcher matcher = imgTagPattern.matcher(htmlText);
        int count = 0;
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String imgTag = matcher.group();
            // The second image, for example, gets currentPosition=1 with the same paths as every
            // other image.
            String replacement = String.format(IMAGE_TAG_FORMAT, count, paths, imgTag);
            // quoteReplacement stops a dollar sign or backslash in the tag or paths from being
            // read as a group reference.
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
            count++;
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
