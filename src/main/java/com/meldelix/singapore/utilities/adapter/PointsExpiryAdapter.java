/*
 * Shows a list of PointsExpiry entries, one row per entry, and fills each row's month text from
 * getMonth. The list passed to the constructor is used as the adapter's data, so changes to it
 * appear after the caller notifies the adapter.
 */
package com.meldelix.singapore.utilities.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelix.singapore.R;
import com.meldelix.singapore.utilities.object.PointsExpiry;

import java.util.List;

public class PointsExpiryAdapter extends RecyclerView.Adapter<PointsExpiryAdapter.PointsExpiryHolder> {

    private List<PointsExpiry> points;

    public PointsExpiryAdapter(List<PointsExpiry> pointsExpiryList) {
        points = pointsExpiryList;
    }

    @Override
    public PointsExpiryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_points_expiry, parent, false);
        return new PointsExpiryHolder(view);
    }

    @Override
    public void onBindViewHolder(PointsExpiryHolder holder, int position) {
        final PointsExpiry pointsExpiry = points.get(position);
        // A null entry leaves a recycled row showing the month from its previous binding.
        if (pointsExpiry != null) {
            holder.tvMonth.setText(pointsExpiry.getMonth());
        }
    }

    @Override
    public int getItemCount() {
        return points.size();
    }

    static class PointsExpiryHolder extends RecyclerView.ViewHolder {
        private TextView tvMonth;
        private TextView tvValue;

        /**
         * The views are looked up once per row, so later binds do not search the layout again.
         */
        PointsExpiryHolder(View itemView) {
            super(itemView);

            tvMonth = itemView.findViewById(R.id.tv_month);
            tvValue = itemView.findViewById(R.id.tv_month_value);
        }
    }
}
