/*
 * Shows a list of BrowseProgram entries in a RecyclerView, one row per entry, and passes row and
 * button taps to one optional ClickListener. The adapter keeps the list it was given and changes
 * that same list: addAll appends to it and update replaces its contents, and both then redraw
 * every row. For each row it binds, onBindViewHolder calls ViewHolder.bind. bind loads the banner
 * through Picasso, decides between the Poketed and PoketIt states for type-1 programs by querying
 * the local Program table, and picks a free or a paid layout from the price strings. showPoketed
 * and showPoketit let the listener switch one row's state after a tap, without a rebind.
 */
package com.meldelix.singapore.browse;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.object.BrowseProgram;
import com.meldelix.singapore.utilities.object.Program;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Adapter for the RecyclerView listing browsable programs.
 */
public class BrowseProgramAdapter extends RecyclerView.Adapter<BrowseProgramAdapter.ViewHolder> {
    /**
     * Used for font assets and string lookups in bind and onCreateViewHolder.
     */
    private Context context;
    /**
     * The constructor stores the caller's list object itself, so addAll and update change that
     * same list.
     */
    private ArrayList<BrowseProgram> merchantList;
    /**
     * Stays null until setOnClickListener is called, and every click handler checks for null, so
     * taps before then do nothing.
     */
    private ClickListener clickListener = null;

    /**
     * Default Constructor
     *
     * @param context     = the context of the application
     * @param merchantArrayList = the list of programs to show
     */
    public BrowseProgramAdapter(Context context, ArrayList<BrowseProgram> merchantArrayList) {
        this.context = context;
        merchantList = merchantArrayList;
    }

    /**
     * Appends after the current rows, so 10 rows plus 5 gives a logged total of 15, then redraws
     * every row rather than only the inserted range.
     */
    public void addAll(List<BrowseProgram> merchants) {
        merchantList.addAll(merchants);
        Timber.d("total: %d", merchantList.size());
        notifyDataSetChanged();
    }

    /**
     * Clears and refills the list instead of replacing it, so the field and the caller keep
     * sharing one list object.
     */
    public void update(List<BrowseProgram> merchants) {
        merchantList.clear();
        merchantList.addAll(merchants);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return merchantList.size();
    }

    /**
     * The class for setting the views and data in each row
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mLayoutPoketItActive;
        private ImageView mImgVoucherBanner, mImgBanner;
        private TextView mTxtProgramName, mTxtProgramBundle, mTxtDistance,
                mTxtPrice, mTxtOriginalPrice;
        private Button mButtonPoketed, mButtonPoketIt, mButtonPurchase;

        /**
         * Finds each row view once and sets the defaults: the original price struck through,
         * PoketIt and its layout shown, and Poketed and Purchase hidden. bind then changes these
         * for each row.
         */
        ViewHolder(View view) {
            super(view);
            mImgVoucherBanner = (ImageView) view.findViewById(R.id.imgVoucherBanner);
            mImgBanner = (ImageView) view.findViewById(R.id.imgBanner);
            mTxtProgramName = (TextView) view.findViewById(R.id.txtProgramName);
            mTxtProgramBundle = (TextView) view.findViewById(R.id.txtProgramBundle);
            mTxtDistance = (TextView) view.findViewById(R.id.txtDistance);
            mTxtPrice = (TextView) view.findViewById(R.id.txtPrice);
            mTxtOriginalPrice = (TextView) view.findViewById(R.id.txtOriginalPrice);
            // The strike-through flag is added only here and bind never removes it from this view,
            // so the original price is always drawn crossed out.
            mTxtOriginalPrice.setPaintFlags(mTxtOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            mButtonPoketed = (Button)view.findViewById(R.id.buttonPoketed);
            mButtonPoketed.setVisibility(View.GONE);
            mButtonPoketIt = (Button) view.findViewById(R.id.buttonPoketIt);
            mButtonPoketIt.setVisibility(View.VISIBLE);
            mButtonPurchase = (Button)view.findViewById(R.id.buttonPurchase);
            mButtonPurchase.setVisibility(View.GONE);

            mLayoutPoketItActive = (RelativeLayout)view.findViewById(R.id.layoutPoketItActive);
            mLayoutPoketItActive.setVisibility(View.VISIBLE);
        }

        /**
         * method for loading an image or a text to view. Checks the data for its validity before executing.
         *
         * @param program = the program data
         * @param context = the context used for assets and strings
         */
        private void bind(BrowseProgram program, Context context) {
            Timber.d("banner url: %s", program.getBannerImageURL());
            // getBannerImageURL must not return null, because isEmpty is called on it. When the
            // URL is empty, the code cancels any Picasso load still aimed at this reused ImageView
            // before it sets the placeholder, so an older row's banner cannot replace the
            // placeholder later.
            if (!program.getBannerImageURL().isEmpty()) {
                Picasso.with(itemView.getContext()).load(program.getBannerImageURL())
                        .into(mImgBanner);
            } else {
                Picasso.with(itemView.getContext()).cancelRequest(mImgBanner);
                mImgBanner.setImageResource(R.drawable.img_placeholder_programimg);
            }
            // Shows the voucher banner only for program type 3. The else branch is needed because
            // a reused row keeps the visibility set for its previous program.
            if (program.getProgramType() == 3) {
                mImgVoucherBanner.setVisibility(View.VISIBLE);
            } else {
                mImgVoucherBanner.setVisibility(View.GONE);
            }

            // Builds the semibold Typeface from assets again on every bind and applies it to the
            // name view.
            TypefaceUtility.SetTypefaceOfView(mTxtProgramName, Typeface.createFromAsset(context.getAssets(), CommonUtil.SEMIBOLD_FONT));
            mTxtProgramName.setText(program.getProgramName());

            // Hides the rewards line when the trimmed text is empty or equals "none" in any letter
            // case, so " None " hides it; otherwise it shows the text untrimmed.
            if (!program.getProgramRewards().trim().isEmpty() && !program.getProgramRewards().trim().equalsIgnoreCase("none")) {
                mTxtProgramBundle.setVisibility(View.VISIBLE);
                mTxtProgramBundle.setText(program.getProgramRewards());
            } else {
                mTxtProgramBundle.setVisibility(View.GONE);
            }

            mTxtDistance.setText(program.getDistance()+" "+program.getOutletName());

            // For a type-1 program, the row shows Poketed when the Program table has a row for the
            // current CommonUtil.CONSUMER_ID and this program ID; the consumer ID becomes a string
            // by concatenation. Every other type shows the PoketIt layout.
            if (program.getProgramType() == 1) {
                List<Program> arraylistProgramList = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ?", "" + CommonUtil.CONSUMER_ID, program.getProgramID());
                if (arraylistProgramList.isEmpty()) {
                    mLayoutPoketItActive.setVisibility(View.VISIBLE);
                    mButtonPoketed.setVisibility(View.GONE);
                } else {
                    mLayoutPoketItActive.setVisibility(View.GONE);
                    mButtonPoketed.setVisibility(View.VISIBLE);
                }
            } else {
                mLayoutPoketItActive.setVisibility(View.VISIBLE);
                mButtonPoketed.setVisibility(View.GONE);
            }

            //set button text
            if (program.getOriginalPrice().equalsIgnoreCase("free")) {
                // Changes "free" to "0" on the model object itself, so the list item keeps "0" and
                // later binds of it see "0".
                program.setOriginalPrice("0");
            }

            if (program.getCurrentPrice().equalsIgnoreCase("free")) {
                program.setCurrentPrice("0");
            }

            // Takes the free branch only for an empty string, "none", or exactly "0" (which
            // includes "free" after the mapping above). A value such as "0.00" does not match and
            // gets the paid layout.
            if (program.getCurrentPrice().equals("")
                    || program.getCurrentPrice().equalsIgnoreCase("none")
                    || program.getCurrentPrice().equalsIgnoreCase("0")) {

                String cpString = program.getCurrentPrice();

                mTxtPrice.setVisibility(View.VISIBLE);
                mTxtPrice.setText(context.getString(R.string.free));
                // Copies the program name's paint flags onto the price. This clears the
                // strike-through that a paid bind may have left on this reused view, as long as
                // the name view itself has no strike flag.
                mTxtPrice.setPaintFlags(mTxtProgramName.getPaintFlags());

                mButtonPoketIt.setVisibility(View.VISIBLE);
                mButtonPurchase.setVisibility(View.GONE);

                // Example: original "0" hides the original price. Original "5" with current "none"
                // shows "<currency> 5" crossed out. Original "none" with current "none" hides it,
                // because the two strings are equal.
                if (program.getOriginalPrice().equalsIgnoreCase("0")) {// free
                    mTxtOriginalPrice.setVisibility(View.GONE);
                } else {
                    mTxtOriginalPrice.setVisibility(View.VISIBLE);
                    mTxtOriginalPrice.setText(program.getCurrency() + " " + program.getOriginalPrice());
                    if (program.getOriginalPrice().equals(cpString)) {
                        mTxtOriginalPrice.setVisibility(View.GONE);
                    } else {
                        mTxtOriginalPrice.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                //paid
                String cpString = program.getCurrentPrice();

                // The paid layout shows the original price crossed out in mTxtPrice and the
                // current price on the purchase button. For example, original "20" and current
                // "15" show a crossed-out "<currency> 20" and a button reading "<currency> 15".
                mTxtPrice.setVisibility(View.VISIBLE);
                mTxtPrice.setText(program.getCurrency() + " " + program.getOriginalPrice());
                mTxtPrice.setPaintFlags(mTxtPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                mTxtOriginalPrice.setVisibility(View.GONE);// (paid) always hide the original price

                mButtonPoketIt.setVisibility(View.GONE);
                mButtonPurchase.setVisibility(View.VISIBLE);
                mButtonPurchase.setText(program.getCurrency() + " " + program.getCurrentPrice());

                // mTxtPrice is hidden when the original price is "0" or equals the current price
                // string, so original "15" with current "15" leaves only the button.
                if (program.getOriginalPrice().equalsIgnoreCase("0")) {// free
                    mTxtPrice.setVisibility(View.GONE);
                } else {//paid
                    mTxtPrice.setVisibility(View.VISIBLE);
                    if (program.getOriginalPrice().equals(cpString)) {
                        mTxtPrice.setVisibility(View.GONE);
                    } else {
                        mTxtPrice.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Called upon creating the ViewHolder, this inflates the view 'row layout file' into the ViewHolder. Also handles
     * the text styling of the view
     *
     * @param parent   = The parent view group
     * @param viewType = The type of the view
     * @return the inflated view holder
     */
    @Override
    public BrowseProgramAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes false for attach because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_browse_program, parent, false);
        // Hands the row's root view and the semibold asset font to TypefaceUtility; bind later
        // sets the name view's font again.
        TypefaceUtility.SetTypefaceOfView(v, Typeface.createFromAsset(context.getAssets(), CommonUtil.SEMIBOLD_FONT));
        return new BrowseProgramAdapter.ViewHolder(v);
    }

    /**
     * Called upon filling the rows in the RecyclerView
     *
     * @param holder   - The ViewHolder to fill
     * @param position - The position of the holder in the list
     */
    @Override
    public void onBindViewHolder(final BrowseProgramAdapter.ViewHolder holder, final int position) {

        // merchantList must hold at least position + 1 items; get throws otherwise.
        final BrowseProgram program = merchantList.get(position);

        holder.bind(program, context);

        // Sets new listeners on every bind, replacing the ones a reused row had. Each listener
        // captures the position and program of this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) clickListener.onItemClick(position, program);
            }
        });

        holder.mButtonPoketed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        holder.mButtonPoketIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the holder so the listener can call showPoketed or showPoketit on this
                // exact row.
                if(clickListener != null) clickListener.onPoketButtonClick(position, program, holder);
            }
        });

        holder.mButtonPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickListener != null) clickListener.onPurchaseButtonClick(position, program);

            }
        });
    }

    /**
     * Method for setting the ClickListener of the RecyclerView
     *
     * @param cl - The ClickListener to set
     */
    public void setOnClickListener(ClickListener cl) {
        // Replaces any earlier listener; passing null turns off every callback.
        clickListener = cl;
    }

    /**
     * Listener interface for clicks on the program rows and their buttons
     */
    public interface ClickListener {
        /**
         * Method for acting on the Click event. This is defined by the Implementing class
         */
        void onItemClick(int position, BrowseProgram program);

        void onPurchaseButtonClick(int position, BrowseProgram program);

        /**
         * viewHolder is the row that was tapped; it is the value to pass back to showPoketed or
         * showPoketit.
         */
        void onPoketButtonClick(int position, BrowseProgram program, ViewHolder viewHolder);

        void onPoketedtButtonClick(int position, BrowseProgram program, ViewHolder viewHolder);
    }


    /**
     * Changes only this holder's views, not the data. The next bind works out the state again from
     * the Program query for type-1 rows and shows PoketIt for all other types.
     */
    public void showPoketed(ViewHolder currentHolder) {
        currentHolder.mLayoutPoketItActive.setVisibility(View.GONE);
        currentHolder.mButtonPoketed.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses showPoketed for one holder; the next bind may override it in the same way.
     */
    public void showPoketit(ViewHolder currentHolder) {
        currentHolder.mLayoutPoketItActive.setVisibility(View.VISIBLE);
        currentHolder.mButtonPoketed.setVisibility(View.GONE);
    }
}
