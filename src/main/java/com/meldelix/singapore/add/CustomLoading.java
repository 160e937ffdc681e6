package com.meldelix.singapore.add;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.singapore.R;

import ru.alexbykov.nopaginate.item.LoadingItem;

/**
 * The spinner row the paginator shows at the end of a list while the next page loads.
 */
public class CustomLoading implements LoadingItem {

    @Override
    public RecyclerView.ViewHolder create(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_loading, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position) {
        // The row holds only the spinner, so there is nothing to fill in.
    }
}
