package com.meldelix.singapore.banners.home;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The banner list reply, &lt;info&gt;&lt;P1&gt;...&lt;/P1&gt;...&lt;/info&gt;: P1 "true" when there
 * are banners, then the parallel "item*" lists P2 ids, P3 picture URLs, P4 descriptions, P5
 * titles, P6 comments.
 */
@Root(name = "info", strict = false)
public class BrowseInfo {
    @Element(name = "P1", required = false)
    String p1;

    @Element(name = "P2", required = false)
    String p2;

    @Element(name = "P3", required = false)
    String p3;

    @Element(name = "P4", required = false)
    String p4;

    @Element(name = "P5", required = false)
    String p5;

    @Element(name = "P6", required = false)
    String p6;

    public String getP1() {
        return p1;
    }

    public String getP2() {
        return p2;
    }

    public String getP3() {
        return p3;
    }

    public String getP4() {
        return p4;
    }

    public String getP5() {
        return p5;
    }

    public String getP6() {
        return p6;
    }
}
