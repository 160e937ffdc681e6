/*
 * Shows inbox messages in a RecyclerView and styles each row by whether the message has been read.
 * onCreateViewHolder inflates a row, applies the regular font and constructs a ViewHolder, which
 * applies semibold to the merchant name and records the context in the adapter's mContext.
 * onBindViewHolder calls bind to fill text, colours, validity, logo and icons, then sets a click
 * listener that forwards to the shared ItemClickListener. addAll appends messages to the backing
 * list and redraws every row.
 */
package com.meldelix.singapore.utilities.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.squareup.picasso.Picasso;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.object.Inbox;

import java.util.List;

import timber.log.Timber;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.ViewHolder> {

    private Context context;
    /**
     * The caller's list is stored by reference, so addAll mutates the list that was passed to the
     * constructor.
     */
    private List<Inbox> inboxList;
    /**
     * This field is overwritten by every ViewHolder constructor. All holders therefore read
     * colours through the context of the most recently created holder. bind relies
     * on it being set, which construction guarantees.
     */
    private Context mContext;
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    /**
     * The listener set through this adapter instance is shared by all of its rows.
     */
    private ItemClickListener itemClickListener;

    public InboxAdapter(Context mContext, List<Inbox> inboxList) {
        this.inboxList = inboxList;
        this.context = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_inbox, parent, false);

        // The font is loaded from assets for each created row. bind later replaces the name,
        // content and date fonts anyway.
        Typeface regular = Typeface.createFromAsset(context.getAssets(),
                CommonUtil.REGULAR_FONT);
        TypefaceUtility.SetTypefaceOfView(view, regular);

        return new ViewHolder(view, context);
    }

    /**
     * addAll appends rather than replaces: adding 10 items to a list of 20 leaves 30.
     * notifyDataSetChanged rebinds all rows, not only the new range.
     */
    public void addAll(List<Inbox> list){
        inboxList.addAll(list);
        Timber.d("inbox list size: %d", inboxList.size());
        notifyDataSetChanged();
    }

    /**
     * Callbacks receive the Inbox object itself, not a position.
     */
    public interface ItemClickListener {
        void onClick(Inbox inbox);
        void onDeleteItemClick(Inbox inbox);
    }

    @Override
    public int getItemCount() {
        return inboxList.size();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // A null entry still gets a click listener, but its row keeps whatever it showed when last
        // bound, and clicks on it are ignored.
        final Inbox inbox = inboxList.get(position);
        if (inbox != null) {
            holder.bind(inbox);
        }

        // The lambda captures both the Inbox and the position at bind time.
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null && inbox != null) {
                // notifyItemChanged only schedules a rebind, which runs after this handler
                // returns. A read status that the listener sets on the same object is therefore
                // shown when bind reads getReadStatus again.
                if (!inbox.getReadStatus()) {
                    notifyItemChanged(position);
                }
                itemClickListener.onClick(inbox);
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImgMerchantLogo;
        private TextView mTxtMerchantName;
        private TextView mTxtMessageContent;
        private TextView mTxtValidtill;
        private TextView mTxtMessageCount;
        private TextView mTxtDate;
        private LinearLayout mLayoutUnread;
        private TextView mLabelUnread;
        private ImageView mImgIconNewsVoucher;
        private ImageView mImgIconEvent;

        public ViewHolder (View itemView, Context mContext){
            super(itemView);
            InboxAdapter.this.mContext = mContext;

            mImgMerchantLogo = itemView.findViewById(R.id.imgMerchantLogo);
            mLayoutUnread = itemView.findViewById(R.id.layoutUnread);
            mLabelUnread = itemView.findViewById(R.id.labelUnread);
            // The unread marker starts hidden, and bind shows or hides it for each message.
            mLayoutUnread.setVisibility(View.GONE);
            mTxtMerchantName = itemView.findViewById(R.id.txtMerchantName);
            mTxtMessageContent = itemView.findViewById(R.id.txtMessageContent);
            mTxtValidtill = itemView.findViewById(R.id.txtValidtill);
            mImgIconNewsVoucher = itemView.findViewById(R.id.imgIconNewsVoucher);
            mImgIconEvent = itemView.findViewById(R.id.imgIconEvent);
            mTxtDate = itemView.findViewById(R.id.txtDate);

            // This semibold name font lasts only until the first bind, because both branches there
            // overwrite the name's typeface.
            Typeface semibold = Typeface.createFromAsset(mContext.getAssets(),
                    CommonUtil.SEMIBOLD_FONT);
            TypefaceUtility.SetTypefaceOfView(mTxtMerchantName, semibold);

        }

        void bind(final Inbox inbox){
            mTxtMerchantName.setText(inbox.getMerchantName());
            mTxtMessageContent.setText(inbox.getMessageTitle());
            mTxtDate.setText(inbox.getMessageSendDate());

            // Both branches set typeface, colour and marker visibility, so a recycled row never
            // keeps the look of its previous message.
            if (!inbox.getReadStatus()) {
                mLayoutUnread.setVisibility(View.VISIBLE);
                mTxtMerchantName.setTypeface(Typeface.DEFAULT_BOLD);
                mTxtMessageContent.setTypeface(Typeface.DEFAULT_BOLD);
                mTxtDate.setTypeface(Typeface.DEFAULT_BOLD);

                mTxtMerchantName.setTextColor(mContext.getResources()
                        .getColor(R.color.dark_grey));
                mTxtMessageContent.setTextColor(mContext.getResources()
                        .getColor(R.color.dark_grey));
                mTxtDate.setTextColor(mContext.getResources()
                        .getColor(R.color.dark_grey));
            } else {
                mTxtMerchantName.setTypeface(CommonUtil.FONTREGULAR);
                mTxtMessageContent.setTypeface(CommonUtil.FONTREGULAR);
                mTxtDate.setTypeface(CommonUtil.FONTREGULAR);
                mTxtMerchantName.setTextColor(mContext.getResources()
                        .getColor(R.color.normal_grey));
                mTxtMessageContent.setTextColor(mContext.getResources()
                        .getColor(R.color.normal_grey));
                mTxtDate.setTextColor(mContext.getResources()
                        .getColor(R.color.normal_grey));
                mLayoutUnread.setVisibility(View.GONE);
            }

            // The literal "none", after trimming, marks a missing date. For example, " none "
            // hides the line. getValidUntil must not return null, or trim throws.
            if (!inbox.getValidUntil().trim().equals("none")) {
                mTxtValidtill.setVisibility(View.VISIBLE);
                mTxtValidtill.setText(itemView.getContext().getString(R.string.valid_until, inbox.getValidUntil()));
            } else {
                mTxtValidtill.setVisibility(View.GONE);
            }

            // The same "none" rule applies to the logo URL. Without a URL, the placeholder
            // drawable is shown instead of a remote image.
            if (!inbox.getMerchantLogoURL()
                    .trim().equals("none")) {
                Picasso.with(itemView.getContext())
                        .load(inbox.getMerchantLogoURL())
                        .into(mImgMerchantLogo);
            } else {
                mImgMerchantLogo.setImageDrawable(itemView.getContext()
                        .getResources().getDrawable(R.drawable.img_placeholder_merchantlogo));
            }

            // Subtypes 2 and 4 show the event icon, while 3 and every other value show none. The
            // news/voucher icon is hidden in every case.
            if (inbox.getMessageSubType() == 2) {
                mImgIconNewsVoucher.setVisibility(View.GONE);
                mImgIconEvent.setVisibility(View.VISIBLE);
            } else if (inbox.getMessageSubType() == 3) {
                mImgIconNewsVoucher.setVisibility(View.GONE);
                mImgIconEvent.setVisibility(View.GONE);
            } else if (inbox.getMessageSubType() == 4) {
                mImgIconNewsVoucher.setVisibility(View.GONE);
                mImgIconEvent.setVisibility(View.VISIBLE);
            } else {
                mImgIconNewsVoucher.setVisibility(View.GONE);
                mImgIconEvent.setVisibility(View.GONE);
            }
        }
    }
}
