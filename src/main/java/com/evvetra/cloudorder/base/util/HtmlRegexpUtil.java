/*
 * Strips tags and a few common entities from HTML, leaving plain text.
 */
package com.evvetra.cloudorder.base.util;

/**
 * HTML 文本处理
 */
public class HtmlRegexpUtil {

	/**
	 * 去掉 HTML 标签与常见实体，返回纯文本；null 返回 ""
	 */
	public static String filterHtml(String html) {
		if (html == null) {
			return "";
		}
		// &amp; is decoded last, so "&amp;lt;" becomes "&lt;" and is not decoded a second time
		// into "<".
		return html.replaceAll("<[^>]*>", "").replaceAll("&nbsp;", " ").replaceAll("&lt;", "<")
				.replaceAll("&gt;", ">").replaceAll("&amp;", "&").trim();
	}
}
