// Stand-in for ru.alexbykov:nopaginate (not served here); not that library. Own code written from its callers.
package ru.alexbykov.nopaginate.item;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/** The row shown at the end of the list while a page loads. */
public interface LoadingItem {

    RecyclerView.ViewHolder create(ViewGroup parent, int viewType);

    void bind(RecyclerView.ViewHolder holder, int position);
}
