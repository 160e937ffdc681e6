/*
 * Fills a RecyclerView of wallet programs, one row per Program, setting title colour, expiry text,
 * badges, banner and logo from each item's fields. Data comes in through the constructor or is
 * replaced by addData or addData1, which also set the from mode. Mode 1 takes the banner title and
 * image from the Program itself; any other mode looks them up in the ProgramImageDetailsAll list
 * by program id. Tapping a row without a voucher stripe records the selection in CommonUtil
 * statics and clears the new flag in both the stored Program row and the matching wallet list. It
 * then starts WalletContentDetailsActivity for a result through the held activity.
 */
package com.meldelix.singapore.wallettab;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.ProgramImageDetailsAll;
import com.meldelix.singapore.R;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.object.Program;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class WalletProgramRecycleAdapter extends RecyclerView.Adapter<WalletProgramRecycleAdapter.ViewHolder> {

    private List<Program> programList;
    private Context context;
    /**
     * Reference date that each row's expiry date is compared against to count the days left; it is
     * set once, in the constructor.
     */
    private Date todayDate;
    private ClickListener clickListener;
    /**
     * Request code passed to startActivityForResult so the hosting activity can tell which result
     * came back from the details screen.
     */
    private static final int REQUEST_CODE_WALLET = 11;
    FragmentActivity activity;

    /**
     * Selects where the banner title and image come from: 1 uses the Program itself, and any other
     * value, including the default 0 before addData runs, looks them up in list.
     */
    int from;

    public WalletProgramRecycleAdapter(Context context, List<Program> programList, Date todayDate, FragmentActivity activity) {
        this.context = context;
        this.programList = programList;
        this.todayDate = todayDate;
        this.activity = activity;
    }

    public interface ClickListener {
        void onClickItem(Program clickedItem);
    }


    @Override
    public int getItemCount() {
        return programList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_wallet, parent, false);
        // The regular font is loaded from assets for every new row and applied to the whole
        // inflated view; the bind step then gives the program name the semibold font instead.
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), CommonUtil.REGULAR_FONT);
        TypefaceUtility.SetTypefaceOfView(view, typeFace);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A final copy, so the click lambda below can pass the bind-time position on to
        // navigateToWalletDetails.
        final int pos = position;
        final Program program = programList.get(position);

        holder.mTxtPoints.setText(String.format("%s points", program.getProgramPoints()));

        // The points text is filled in and then hidden, so it never shows in this row.
        holder.mTxtPoints.setVisibility(View.GONE);

        TypefaceUtility.SetTypefaceOfView(holder.mTxtProgramName, Typeface.createFromAsset(this.context.getAssets(), CommonUtil.SEMIBOLD_FONT));

        // The title shows only when the flag, trimmed and compared case-insensitively, equals "1";
        // otherwise the view is hidden so a recycled row does not keep an old title.
        if (program.getDisplayTitleFlag().trim().equalsIgnoreCase("1")) {
            Integer R = 0, G = 0, B = 0;
            String txtColor = program.getProgramTextColor();

            // Pull the red, green and blue components out of the stored colour string
            B = Integer.valueOf(txtColor.split(":")[3]);
            // For a colour string such as "R:12G:34B:56", splitting on ":" leaves "56" at index 3
            // for blue, the text between "R:" and "G:" gives 12 for red, and the text between "G:"
            // and "B:" gives 34 for green.
            R = Integer.valueOf(txtColor.split("R:")[1].split("G:")[0]);
            G = Integer.valueOf(txtColor.split("G:")[1].split("B:")[0]);

            holder.mTxtCardTitle.setVisibility(View.VISIBLE);
            holder.mTxtCardTitle.setTextColor(Color.rgb(R, G, B));
            holder.mTxtCardTitle.setText(program.getProgramTitle());
        }else {
            holder.mTxtCardTitle.setVisibility(View.GONE);
        }



        Timber.d("program expiry date: %s", program.getProgramExpiryDate());
        // The expiry line shows whenever a date is present; a date ending in 2099, such as
        // "31-12-2099", gets the lifetime wording instead of the date itself.
        if (!StringUtil.checkEmptyNullNone(program.getProgramExpiryDate())) {

            // The last four characters, which in the dd-MM-yyyy form parsed below are the year.
            String year2099 = program.getProgramExpiryDate().substring(program.getProgramExpiryDate().length() - 4);
            holder.mTxtExpire.setVisibility(View.VISIBLE);

            if (year2099.equalsIgnoreCase("2099")) {
                holder.mTxtExpire.setText(context.getString(R.string.expiry_message, context.getString(R.string.lifetime)));
            } else {
                holder.mTxtExpire.setText(this.context.getString(R.string.expiry_message, program.getProgramExpiryDate()));
            }
        } else {
            holder.mTxtExpire.setVisibility(View.GONE);
        }


        int type = program.getProgramType();

        // Type 3 items show the news voucher image here, but it is hidden again further down
        // before the bind ends.
        if (type == 3) {
            holder.mImgNewsVoucher.setVisibility(View.VISIBLE);
        } else {
            holder.mImgNewsVoucher.setVisibility(View.GONE);
        }


        // Each badge and stripe view is set on both branches, so a recycled row never carries
        // visibility from the item it showed before.
        if (program.getNewFlag()) {
            holder.mLayoutBadgeNew.setVisibility(View.VISIBLE);
        } else {
            holder.mLayoutBadgeNew.setVisibility(View.GONE);
        }

        if (program.getPaidFlag()) {
            holder.mLayoutBadgePaid.setVisibility(View.VISIBLE);
        } else {
            holder.mLayoutBadgePaid.setVisibility(View.GONE);
        }


        program.getNewsVoucherFlag();

        if (program.getVoucherStripe()) {
            holder.mImgVoucherStripe.setVisibility(View.VISIBLE);
        } else {
            holder.mImgVoucherStripe.setVisibility(View.GONE);
        }

        if (!StringUtil.checkEmptyNullNone(program.getProgramExpiryDate())) {

            // The expiry date is parsed in dd-MM-yyyy form with the default locale; a parse error
            // is only logged.
            DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            Date date = null;
            try {
                date = formatter.parse(program.getProgramExpiryDate());
            } catch (ParseException e) {
                Timber.e(e.getMessage());
            }
            long dayLeft = CommonUtil.getDateDifference(todayDate, date);
            System.out.println("dayLeft " + dayLeft + " date " + date);
            // A difference of 1 to 30 shows a count, for example 12 gives "12 days left"; 0 shows
            // "0 days left"; any negative value shows the expired text; anything above 30 hides
            // both the badge and its text.
            if (dayLeft > 0 && dayLeft <= 30) {
                holder.mLayoutExpire.setVisibility(View.VISIBLE);
                holder.mTxtDayLeft.setVisibility(View.VISIBLE);
                holder.mTxtDayLeft.setText(dayLeft + " " + context.getString(R.string.days_left));
            } else if (dayLeft == 0) {
                holder.mLayoutExpire.setVisibility(View.VISIBLE);
                holder.mTxtDayLeft.setVisibility(View.VISIBLE);
                holder.mTxtDayLeft.setText("0" + " " + context.getString(R.string.days_left));
            } else if (dayLeft < 0) {
                holder.mLayoutExpire.setVisibility(View.VISIBLE);
                holder.mTxtDayLeft.setVisibility(View.VISIBLE);
                holder.mTxtDayLeft.setText(context.getString(R.string.card_expired));
            } else {
                holder.mLayoutExpire.setVisibility(View.GONE);
                holder.mTxtDayLeft.setVisibility(View.GONE);
            }
        } else {
            holder.mLayoutExpire.setVisibility(View.GONE);
            holder.mTxtDayLeft.setVisibility(View.GONE);
        }

        holder.mImgNewsVoucher.setVisibility(View.GONE);

        Timber.d("wallet banner url: %s", program.getProgramBackgroundImgURL());
        if (!StringUtil.checkEmptyNullNone(program.getProgramBackgroundImgURL())) {
            // Type 3 items, which are the ones tracked in the voucher list when tapped, get a
            // different corner radius dimension from the other types.
            if (type != 3) {
                holder.mImgProgramPicture.setCornerRadiusDimen(R.dimen.thumb_nail_banner_corner_radius);
            } else {
                holder.mImgProgramPicture.setCornerRadiusDimen(R.dimen.banner_corner_radius_voucher);
            }

            if (from == 1) {
                holder.mTxtProgramName.setText(program.getProgramTitle());
                Picasso.with(context).load(program.getProgramBackgroundImgURL()).fit().into(holder.mImgProgramPicture);
            } else {
                // Every entry is checked, and each one whose program id matches is applied, so
                // with several matches the last one's title and image stay; if none matches, the
                // name and image are not set here.
                for (int i = 0; i < list.size(); i++) {
                    if (program.getProgramID().equals(list.get(i).getProgram_id())) {
                        holder.mTxtProgramName.setText(list.get(i).getProgramTittle());
                        Picasso.with(context).load(list.get(i).getImg_url()).fit().into(holder.mImgProgramPicture);
                    }
                }
            }



        } else {
            // Cancelling any pending Picasso load first stops a request started for an earlier
            // item in this recycled view from replacing the placeholder.
            holder.mTxtProgramName.setText("");
            Picasso.with(context).cancelRequest(holder.mImgProgramPicture);
            holder.mImgProgramPicture.setImageResource(R.drawable.img_placeholder_programimg);
        }

        System.out.println("program image path " + program.getMerchantLogoURL());
        if (!StringUtil.checkEmptyNullNone(program.getMerchantLogoURL())) {
            // Both branches load the logo the same way, without fit, so the type does not change
            // how the logo is handled.
            if (type != 3) {
                Picasso.with(context).load(program.getMerchantLogoURL()).into(holder.mImgSmallLogo);
            } else {
                Picasso.with(context).load(program.getMerchantLogoURL()).into(holder.mImgSmallLogo);
            }

            // With a logo URL, visibility follows the display flag, trimmed and compared with "1";
            // without one, the merchant placeholder is shown regardless of the flag.
            if (program.getDisplayLogoFlag().trim().equalsIgnoreCase("1")) {
                holder.mImgSmallLogo.setVisibility(View.VISIBLE);
            } else {
                holder.mImgSmallLogo.setVisibility(View.GONE);
            }


        } else {
            Picasso.with(context).cancelRequest(holder.mImgSmallLogo);
            holder.mImgSmallLogo.setImageResource(R.drawable.img_placeholder_merchantlogo);
            holder.mImgSmallLogo.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(view -> {

            // Rows with a voucher stripe ignore taps.
            if (!program.getVoucherStripe()) {
                navigateToWalletDetails(program, pos);
            }

        });

    }

    /**
     * Image details matched by program id and read only when from is not 1. addData appends to
     * this list rather than replacing it, so entries from earlier calls stay and are searched as
     * well.
     */
    ArrayList<ProgramImageDetailsAll> list = new ArrayList<>();

    /**
     * Replaces the programs and the mode, appends the image details, then redraws every row with
     * notifyDataSetChanged. programList is cleared in place, so the list object given to the
     * constructor is the one that changes.
     */
    public void addData(List<Program> programs, ArrayList<ProgramImageDetailsAll> list, int from) {
        this.from = from;
        programList.clear();
        programList.addAll(programs);
        this.list.addAll(list);
        notifyDataSetChanged();
    }
    /**
     * Same as addData, but the image-details list is left untouched, which suits mode 1, where
     * that list is not read.
     */
    public void addData1(List<Program> programs, int from) {
        this.from = from;
        programList.clear();
        programList.addAll(programs);
        notifyDataSetChanged();
    }


    /**
     * Looks up the row's child views once per inflated row and sets the starting visibilities: the
     * expiry layout, the new and paid badges and the news voucher image are hidden, and the wallet
     * badge is shown.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView mImgProgramPicture;
        private TextView mTxtProgramName;
        private TextView mTxtPoints;
        private TextView mTxtExpire, mTxtDayLeft;
        private RelativeLayout mImgVoucherStripe;
        private RelativeLayout mLayoutExpire;
        private RelativeLayout mLayoutWalletBadge, mLayoutBadgeNew, mLayoutBadgePaid;
        private TextView mTxtBadge, mTxtBadgePaid;
        private ImageView mImgNewsVoucher;
        private TextView mTxtCardTitle;
        private ImageView mImgSmallLogo;

        ViewHolder(View view) {
            super(view);
            mImgProgramPicture = view.findViewById(R.id.imgProgramPicture);
            mImgVoucherStripe = view.findViewById(R.id.imgVoucherStripes);
            mTxtProgramName = view.findViewById(R.id.txtProgramName);
            mTxtPoints = view.findViewById(R.id.txtPoints);
            mTxtExpire = view.findViewById(R.id.txtExpire);
            mLayoutExpire = view.findViewById(R.id.layoutExpire);
            mTxtDayLeft = view.findViewById(R.id.txtDayLeft);
            mLayoutExpire.setVisibility(View.GONE);
            mLayoutWalletBadge = view.findViewById(R.id.layoutWalletBadge);
            mLayoutBadgeNew = view.findViewById(R.id.layoutBadgeNew);
            mTxtBadge = view.findViewById(R.id.txtBadge);
            mLayoutBadgePaid = view.findViewById(R.id.layoutBadgePaid);
            mTxtBadgePaid = view.findViewById(R.id.txtBadgePaid);
            mLayoutBadgeNew.setVisibility(View.GONE);
            mLayoutBadgePaid.setVisibility(View.GONE);
            mLayoutWalletBadge.setVisibility(View.VISIBLE);
            mImgNewsVoucher = view.findViewById(R.id.imgNewsVoucher);
            mImgNewsVoucher.setVisibility(View.GONE);
            mTxtCardTitle = view.findViewById(R.id.txtCardTitle);
            mImgSmallLogo = view.findViewById(R.id.imgSmallLogo);
        }
    }

    /**
     * Converts density-independent pixels to pixels with the screen density; for example, 16 dp at
     * density 2.0 gives 32 px.
     */
    public static float pxFromDp(final float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }


    /**
     * Publishes the tapped program and its adapter position through CommonUtil statics for the
     * details screen to read.
     */
    private void navigateToWalletDetails(Program program, int pos) {
        CommonUtil.SELECTEDPROGRAM = program;
        CommonUtil.SELECTEDPROGRAMINDEX = pos;

        // Type 1 rows are looked up by consumer and program id alone, while other types are
        // narrowed further by serial number; only the first stored row returned has its new flag
        // cleared and saved.
        if (program.getProgramType() == 1) {
            List<Program> tempProgramList1 =
                    Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ?", CommonUtil.CONSUMER_ID + "", program.getProgramID());
            if (!tempProgramList1.isEmpty()) {
                tempProgramList1.get(0).setNewFlag(false);
                tempProgramList1.get(0).save();
            }
        } else {
            List<Program> tempProgramList1 =
                    Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ? AND serial_number = ?",
                            CommonUtil.CONSUMER_ID + "", program.getProgramID(), program.getSerialNumber());
            if (!tempProgramList1.isEmpty()) {
                tempProgramList1.get(0).setNewFlag(false);
                tempProgramList1.get(0).save();
            }
        }

        // pos indexes WALLETCARDLIST for non-type-3 items and WALLETVOUCHERLIST for type 3, so
        // this adapter's order must match that list; the matching refresh flag is then raised.
        if (program.getProgramType() != 3) {
            CommonUtil.WALLETCARDLIST.get(pos).setNewFlag(false);
            CommonUtil.REFRESHWALLETCARD = true;
        } else {
            CommonUtil.WALLETVOUCHERLIST.get(pos).setNewFlag(false);
            CommonUtil.REFRESHWALLETVOUCHER = true;
        }


        // In mode 1 only the source marker is set. Otherwise the image, name, description and
        // terms of each matching entry are copied, with the last match winning, and the marker
        // becomes 2; with no match these statics keep their earlier values.
        if (from == 1) {
            CommonUtil.WALLETVOUCHER_FROM = 1;
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (program.getProgramID().equals(list.get(i).getProgram_id())) {
                    CommonUtil.WALLETVOUCHER_IMG = list.get(i).getImg_url();
                    CommonUtil.WALLETVOUCHER_NAME = list.get(i).getProgramTittle();
                    CommonUtil.WALLETVOUCHER_DESC = list.get(i).getDescription();
                    CommonUtil.WALLETVOUCHER_TERMS = list.get(i).getTerms();
                    CommonUtil.WALLETVOUCHER_FROM = 2;


                }

            }
        }


        // The activity is started through the held FragmentActivity rather than the context, so
        // the result tagged with REQUEST_CODE_WALLET comes back to that activity.
        Intent intent = new Intent(context, WalletContentDetailsActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE_WALLET);

    }
}
