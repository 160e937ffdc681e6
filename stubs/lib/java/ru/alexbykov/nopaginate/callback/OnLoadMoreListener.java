// Stand-in for ru.alexbykov:nopaginate (not served here); not that library. Own code written from its callers.
package ru.alexbykov.nopaginate.callback;

/** Called when the list nears its end and the next page should be loaded. */
public interface OnLoadMoreListener {

    void onLoadMore();
}
