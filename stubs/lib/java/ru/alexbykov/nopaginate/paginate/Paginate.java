// Stand-in for ru.alexbykov:nopaginate (not served here); not that library. Own code written from its callers.
package ru.alexbykov.nopaginate.paginate;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import ru.alexbykov.nopaginate.callback.OnLoadMoreListener;
import ru.alexbykov.nopaginate.item.LoadingItem;

/**
 * Calls the load-more listener when the list shows one of its last items (or is empty), and shows
 * the loading item at the end of the list until showLoading(false). Nothing more is loaded while a
 * page loads or after setNoMoreItems(true).
 */
public class Paginate extends RecyclerView.OnScrollListener {

    /** The next page is asked for when the last visible item is this close to the end. */
    private static final int LOAD_AHEAD = 2;

    private final RecyclerView recyclerView;

    private final OnLoadMoreListener onLoadMoreListener;

    private final WrapperAdapter wrapperAdapter;

    private final Runnable checkEnd = this::checkEnd;

    private boolean loading;

    private boolean noMoreItems;

    Paginate(RecyclerView recyclerView, OnLoadMoreListener onLoadMoreListener, LoadingItem loadingItem) {
        this.recyclerView = recyclerView;
        this.onLoadMoreListener = onLoadMoreListener;
        wrapperAdapter = new WrapperAdapter(recyclerView.getAdapter(), loadingItem);
        recyclerView.setAdapter(wrapperAdapter);
        recyclerView.addOnScrollListener(this);
        // Posted, so the first page is asked for once the list is on screen and build() has returned.
        recyclerView.post(checkEnd);
    }

    public void showLoading(boolean show) {
        if (loading == show) {
            return;
        }
        loading = show;
        int position = wrapperAdapter.inner.getItemCount();
        if (show) {
            wrapperAdapter.notifyItemInserted(position);
        } else {
            wrapperAdapter.notifyItemRemoved(position);
        }
    }

    public void setNoMoreItems(boolean noMoreItems) {
        this.noMoreItems = noMoreItems;
        if (noMoreItems) {
            showLoading(false);
        } else {
            recyclerView.post(checkEnd);
        }
    }

    /** Detaches from the list and gives it back its own adapter. */
    public void unbind() {
        recyclerView.removeCallbacks(checkEnd);
        recyclerView.removeOnScrollListener(this);
        wrapperAdapter.inner.unregisterAdapterDataObserver(wrapperAdapter.observer);
        recyclerView.setAdapter(wrapperAdapter.inner);
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // Layout and scroll callbacks may not change the adapter, so the check runs just after.
        recyclerView.post(checkEnd);
    }

    private void checkEnd() {
        if (loading || noMoreItems) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int count = wrapperAdapter.inner.getItemCount();
        if (count == 0 || layoutManager.findLastVisibleItemPosition() >= count - 1 - LOAD_AHEAD) {
            showLoading(true);
            onLoadMoreListener.onLoadMore();
        }
    }

    /** The app's adapter with the loading item after its last row while a page loads. */
    private class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_LOADING = 0x6c6f6164;

        @SuppressWarnings("rawtypes")
        private final RecyclerView.Adapter inner;

        private final LoadingItem loadingItem;

        private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(fromPosition + i, toPosition + i);
                }
            }
        };

        WrapperAdapter(RecyclerView.Adapter<?> inner, LoadingItem loadingItem) {
            this.inner = inner;
            this.loadingItem = loadingItem;
            inner.registerAdapterDataObserver(observer);
        }

        private boolean isLoadingRow(int position) {
            return loading && position == inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + (loading ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return isLoadingRow(position) ? TYPE_LOADING : inner.getItemViewType(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return viewType == TYPE_LOADING ? loadingItem.create(parent, viewType) : inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            onBindViewHolder(holder, position, Collections.emptyList());
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (isLoadingRow(position)) {
                loadingItem.bind(holder, position);
            } else {
                inner.onBindViewHolder(holder, position, payloads);
            }
        }
    }
}
