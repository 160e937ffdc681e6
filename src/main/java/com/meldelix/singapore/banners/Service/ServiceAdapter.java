/*
 * Adapts a list of Service objects into rows that show each service's image, loaded with Picasso,
 * and its name. The adapter keeps the list passed to its constructor and changes it in place in
 * update. Each row's click hands its Service to the single listener set through setClickListener.
 */
package com.meldelix.singapore.banners.Service;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.utilities.TypefaceUtility;

import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceHolder> {
    private final List<Service> services;
    private ClickListener clickListener;
    private Context context;

    public ServiceAdapter(Context context, List<Service> services) {
        this.services = services;
        this.context = context;
    }

    @Override
    public ServiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_service, parent, false);
        // The typeface is loaded from assets again for every row created, and it is applied to the
        // whole inflated row.
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), CommonUtil.REGULAR_FONT);
        TypefaceUtility.SetTypefaceOfView(view, typeFace);

        return new ServiceHolder(view);
    }

    @Override
    public void onBindViewHolder(ServiceHolder holder, int position) {
        Service service = services.get(position);
        // A null entry is not bound, but its row still gets a click listener that passes null.
        if (service != null) {
            holder.bind(service);
        }
        holder.itemView.setOnClickListener(v -> {
            // The listener is read when the click happens, so one set after binding still takes
            // effect.
            if (clickListener != null) {
                clickListener.onClickItem(service);
            }
        });
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onClickItem(Service service);
    }

    /**
     * Clears and refills the same list given to the constructor, so the caller's list changes too;
     * notifyDataSetChanged then redraws every row.
     */
    public void update(List<Service> services) {
        this.services.clear();
        this.services.addAll(services);
        notifyDataSetChanged();
    }

    static class ServiceHolder extends RecyclerView.ViewHolder {
        private TextView tvItem;
        private RoundedImageView rivBanner;

        public ServiceHolder(View itemView) {
            super(itemView);

            rivBanner = itemView.findViewById(R.id.iv_banner);
            tvItem = itemView.findViewById(R.id.tv_name);
        }

        void bind(Service service) {
            Picasso.with(itemView.getContext())
                    .load(service.getImageUrl())
                    .fit()
                    .into(rivBanner);
            tvItem.setText(service.getName());
        }
    }

}
