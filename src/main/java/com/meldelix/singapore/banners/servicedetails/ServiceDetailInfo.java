package com.meldelix.singapore.banners.servicedetails;

import com.meldelix.singapore.banners.home.BrowseInfo;

import org.simpleframework.xml.Root;

/**
 * The service detail reply, &lt;info&gt;&lt;P1&gt;...&lt;/P1&gt;...&lt;/info&gt;: P1 "true" when
 * found, then P2 id, P3 picture URL, P4 description, P5 long description (the page URL), P6 new
 * description (the button text).
 * Same elements as the banner list reply.
 */
@Root(name = "info", strict = false)
public class ServiceDetailInfo extends BrowseInfo {
}
