// Stand-in for com.chauthai.swipereveallayout (not served here); not that library. Own code written from its callers.
package com.chauthai.swipereveallayout;

/**
 * Keeps the open or closed state of swipe rows. The app only creates one (InboxAdapter) and binds
 * no row to it, so it has no other member.
 */
public class ViewBinderHelper {
}
