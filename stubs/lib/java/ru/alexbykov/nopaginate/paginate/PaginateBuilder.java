// Stand-in for ru.alexbykov:nopaginate (not served here); not that library. Own code written from its callers.
package ru.alexbykov.nopaginate.paginate;

import android.support.v7.widget.RecyclerView;

import ru.alexbykov.nopaginate.callback.OnLoadMoreListener;
import ru.alexbykov.nopaginate.item.LoadingItem;

public class PaginateBuilder {

    private RecyclerView recyclerView;

    private OnLoadMoreListener onLoadMoreListener;

    private LoadingItem loadingItem;

    /** The RecyclerView must already have its layout manager (a LinearLayoutManager) and adapter. */
    public PaginateBuilder with(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        return this;
    }

    public PaginateBuilder setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
        return this;
    }

    public PaginateBuilder setCustomLoadingItem(LoadingItem loadingItem) {
        this.loadingItem = loadingItem;
        return this;
    }

    public Paginate build() {
        return new Paginate(recyclerView, onLoadMoreListener, loadingItem);
    }
}
