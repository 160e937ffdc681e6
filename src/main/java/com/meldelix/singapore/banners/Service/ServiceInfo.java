package com.meldelix.singapore.banners.Service;

import com.meldelix.singapore.banners.home.BrowseInfo;

import org.simpleframework.xml.Root;

/**
 * The service list reply of a banner, &lt;info&gt;&lt;P1&gt;...&lt;/P1&gt;...&lt;/info&gt;: P1
 * "true" when there are services, then the parallel "item*" lists P2 ids, P3 picture URLs, P4
 * names, P5 extras.
 * Same elements as the banner list reply.
 */
@Root(name = "info", strict = false)
public class ServiceInfo extends BrowseInfo {
}
