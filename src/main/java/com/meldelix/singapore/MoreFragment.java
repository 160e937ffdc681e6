/*
 * Builds the account "more" screen: initializeLayout looks up each row of the inflated layout and
 * attaches a click listener that opens an account activity, a page in BrowserActivity, a mail or
 * SMS chooser, or the sign-out flow. The helpers that launch activities use the context captured
 * in onCreateView, so none of them can run before the view exists. Session data lives in static
 * CommonUtil fields, which the header labels read and clearCache resets. Sign-out runs as a
 * confirmation dialog, a connectivity check, a progress dialog, LogoutAsyncTask, a result alert,
 * and then, when that alert is dismissed, Facebook logout, clearCache and a restart into
 * MainActivity. The progressDialog field is shared by showProgressDialog, cancelProgressDialog and
 * onDestroyView, and callbackManager is fed by onActivityResult for the share dialog's callback.
 */
package com.meldelix.singapore;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.meldelix.singapore.account.ChangePasswordActivity;
import com.meldelix.singapore.account.ExpiryRemainderActivity;
import com.meldelix.singapore.account.ProfileActivity;
import com.meldelix.singapore.account.SelectLanguageActivity;
import com.meldelix.singapore.account.VerifyMobileNoActivity;
import com.meldelix.singapore.maintools.BrowserActivity;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.utilities.ConsumerUrl;
import com.meldelix.singapore.utilities.LocaleManager;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.task.LogoutAsyncTask;

import java.util.List;

import timber.log.Timber;

public class MoreFragment extends Fragment {
    /**
     * Taken from the inflated root view in onCreateView; the explicit intents in the goto helpers
     * and the SharedPreferences lookup in clearCache depend on it.
     */
    private Context context;
    /**
     * Row views looked up by id in initializeLayout; each is read only there to attach its click
     * listener.
     */
    private FrameLayout mButtonDigitalForm, mButtonHistoryLog, mButtonSendReceiveGift, mButtonAboutUs, mButtonchangeLanguage, mButtonChangePassword,
            mButtonExpiryRemainder, mButtonFeedback, mButtonUserGuide, mButtonTellFriends, mButtonPrivacy, mButtonTermsCondition,
            mButtonSignOut;

    private LinearLayout mainLayout;
    private TextView mLabelEmail, mTxtVersion;
    /**
     * Null until showProgressDialog first runs; onDestroyView sets it back to null after
     * dismissing it.
     */
    private ProgressDialog progressDialog;
    /**
     * Receives activity results through onActivityResult so the FacebookCallback registered in
     * shareLinkWithFb can report share outcomes.
     */
    private CallbackManager callbackManager;





    /**
     * Sets no arguments; all state is built in onCreateView.
     */
    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Recreated on every onCreateView, so a result forwarded by onActivityResult goes to the
        // manager of the current view.
        callbackManager = CallbackManager.Factory.create();
        View rootView = inflater.inflate(R.layout.fragment_more, container, false);

        // Captured before initializeLayout because the click helpers it wires up read this field.
        context= rootView.getContext();

        initializeLayout(rootView);

        return rootView;
    }


    /**
     * Requires an attached activity, because it loads font assets through getActivity() and reads
     * string resources.
     */
    private void initializeLayout(View rootView) {

        mButtonDigitalForm = rootView.findViewById(R.id.buttonDigitalForm);
        // The profile row goes through gotoProfile, which checks connectivity before starting
        // ProfileActivity.
        mButtonDigitalForm.setOnClickListener(v -> {
            gotoProfile();
        });

        mButtonHistoryLog = rootView.findViewById(R.id.buttonHistoryLog);
        mButtonHistoryLog.setOnClickListener(v -> {

            // openBrowser shows the history page under the localized history title, or a toast
            // when offline.
            String historyurl = "https://rewards.example/consumer/CMAHistoryLogCmd";

            openBrowser(historyurl, getString(R.string.more_history_title));
        });

        mButtonSendReceiveGift = rootView.findViewById(R.id.buttonSendReceiveGift);
        mButtonSendReceiveGift.setOnClickListener(v -> {
            // Starts VerifyMobileNoActivity with an extra that names this fragment as the caller.
            verifyMobileNumber();
        });

        mButtonchangeLanguage = rootView.findViewById(R.id.buttonchangeLanguage);
        mButtonchangeLanguage.setOnClickListener(v -> {
            gotoSelectLanguage();

        });

        mButtonChangePassword = rootView.findViewById(R.id.buttonChangePassword);
        mButtonChangePassword.setOnClickListener(v -> {
            gotoChangePassword();
        });

        mButtonExpiryRemainder = rootView.findViewById(R.id.buttonExpiryReminder);
        mButtonExpiryRemainder.setOnClickListener(v -> {
            navigateToExpiryRemainder();
        });

        mButtonAboutUs = rootView.findViewById(R.id.buttonAboutUs);
        mButtonAboutUs.setOnClickListener(v -> {
            openBrowser("https://shop.example/app/newapi//AboutUsCmd", getString(R.string.more_about_us_title));
        });

        mButtonFeedback = rootView.findViewById(R.id.buttonFeedback);

        mainLayout = rootView.findViewById(R.id.layoutContent);
        // A new Typeface is created from the asset each time the view is built and is passed to
        // TypefaceUtility together with the content layout.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), CommonUtil.REGULAR_FONT);
        TypefaceUtility.SetTypefaceOfView(mainLayout, typeface);

        //region Feedback
        mButtonFeedback.setOnClickListener(v -> {
            // The mail body starts with device details, so it comes out as a newline, the
            // manufacturer, then lines "Model: …", "OS: …" and "Version: …", each following a
            // space and a newline, with empty lines appended after them.
            String extraInfo = "\n" + Build.MANUFACTURER;
            extraInfo = extraInfo + " \n" + "Model: " + Build.MODEL;
            extraInfo = extraInfo + " \n" + "OS: " + Build.VERSION.RELEASE;
            extraInfo = extraInfo + " \n" + "Version: " + CommonUtil.APP_VERSION;

            try {
                // ACTION_SENDTO with a bare mailto: URI limits matches to mail handlers; the
                // recipient comes from the contact_us string resource.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.contact_us)});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.consumer_feedback));
                intent.putExtra(Intent.EXTRA_TEXT, extraInfo + "  \n \n \n \n");
                startActivity(Intent.createChooser(intent, "Send mail..."));
            } catch (ActivityNotFoundException e) {
                // Shown instead of crashing when no activity can take the intent.
                showShortToast(getString(R.string.no_email_Acc));
            }
        });
        //endregion

        //region User Guide
        mButtonUserGuide = rootView.findViewById(R.id.buttonUserGuide);
        mButtonUserGuide.setOnClickListener(v -> {
            openBrowser("http://vendor.example/user-guide/", getString(R.string.more_user_guide_title));
        });
        //endregion

        //region refer and earn
        FrameLayout mButtonReferandearn = rootView.findViewById(R.id.buttonReferEarn);
        // Unlike the other rows, this one is kept in a local variable rather than a field.
        mButtonReferandearn.setOnClickListener(v -> openBrowser("https://shop.example/app/newapi//ReferAndEarnImage", getString(R.string.refer_earn)));
        //endregion

        //region Share Option
        mButtonTellFriends = rootView.findViewById(R.id.buttonTellFriends);
        mButtonTellFriends.setOnClickListener(v -> {
            // The item index passed to the click listener maps directly to this array: 0 is email
            // and 1 is SMS.
            final CharSequence[] items = {getString(R.string.email), getString(R.string.sms)};
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            builder.setTitle(getString(R.string.more_share_info));
            // A null listener means Cancel just closes the dialog.
            builder.setNegativeButton(R.string.cancel, null);
            builder.setItems(items, (dialogInterface, i) -> {
                if (i == 0) {
                    shareEmailFunction();
                } else if (i == 1) {
                    shareSMSFunction();
                }
            });
            AlertDialog alert = builder.create();
            // The list view and its adapter only exist once the dialog is shown, so the adapter
            // swap is done in the show listener rather than right after create().
            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    ListView lv = ((AlertDialog) dialogInterface).getListView();
                    final ListAdapter originalAdapter = lv.getAdapter();

                    // Wraps the list adapter so every item uses the regular font
                    ListAdapter listAdapter = new ListAdapter() {

                        @Override
                        public int getCount() {
                            return originalAdapter.getCount();
                        }

                        @Override
                        public Object getItem(int id) {
                            return originalAdapter.getItem(id);
                        }

                        @Override
                        public long getItemId(int id) {
                            return originalAdapter.getItemId(id);
                        }

                        @Override
                        public int getItemViewType(int id) {
                            return originalAdapter.getItemViewType(id);
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // The cast requires the original adapter to return a TextView for each
                            // row; any other view type would throw ClassCastException here.
                            View v = originalAdapter.getView(position, convertView, parent);
                            ((TextView) v).setTypeface(CommonUtil.FONTREGULAR);
                            return v;
                        }

                        @Override
                        public int getViewTypeCount() {
                            return originalAdapter.getViewTypeCount();
                        }

                        @Override
                        public boolean hasStableIds() {
                            return originalAdapter.hasStableIds();
                        }

                        @Override
                        public boolean isEmpty() {
                            return originalAdapter.isEmpty();
                        }

                        // Observers are registered on the wrapped adapter, so its data-change
                        // notifications still reach the list.
                        @Override
                        public void registerDataSetObserver(DataSetObserver observer) {
                            originalAdapter.registerDataSetObserver(observer);
                        }

                        @Override
                        public void unregisterDataSetObserver(DataSetObserver observer) {
                            originalAdapter.unregisterDataSetObserver(observer);
                        }

                        @Override
                        public boolean areAllItemsEnabled() {
                            return originalAdapter.areAllItemsEnabled();
                        }

                        @Override
                        public boolean isEnabled(int position) {
                            return originalAdapter.isEnabled(position);
                        }
                    };
                    // Replacing the adapter makes the list rebuild its rows through the wrapper,
                    // so the regular font is applied to each item.
                    lv.setAdapter(listAdapter);
                }
            });
            // The dialog must be shown before the findViewById calls below, because its views are
            // only built on show and the lookups would otherwise return null.
            alert.show();
            View alertDialogContainer = alert.findViewById(android.R.id.custom);
            View alertDialogContentContainer = alert.findViewById(android.R.id.content);
            // button2 is the negative button, here the Cancel button set on the builder.
            Button alertdialogButton = alert.findViewById(android.R.id.button2);
            //Set Font To whole Alert Dialog
            Typeface alertdialogTypeface = Typeface.createFromAsset(getActivity().getAssets(), CommonUtil.REGULAR_FONT);
            TypefaceUtility.SetTypefaceOfView(alertDialogContentContainer, alertdialogTypeface);
            TypefaceUtility.SetTypefaceOfView(alertDialogContainer, alertdialogTypeface);
            // The button gets the shared CommonUtil.FONTREGULAR instead of the typeface just
            // loaded from the asset.
            alertdialogButton.setTypeface(CommonUtil.FONTREGULAR);
        });
        //endregion

        //region Privacy, Terms and Sign Out
        mButtonPrivacy = rootView.findViewById(R.id.buttonPrivacy);
        // Privacy and terms go through their own helpers, which check connectivity before opening
        // BrowserActivity.
        mButtonPrivacy.setOnClickListener(v -> openBrowserPrivacy("https://shop.example/app/newapi//PrivacyCmd", getString(R.string.more_privacy_title)));

        mButtonTermsCondition = rootView.findViewById(R.id.buttonTermsCondition);
        mButtonTermsCondition.setOnClickListener(v -> openBrowserTerms("https://shop.example/app/newapi//TermsCoditionsCmd", getString(R.string.more_terms_and_condition_title)));


        mButtonSignOut = rootView.findViewById(R.id.buttonSignOut);
        mLabelEmail = rootView.findViewById(R.id.labelEmail);

        mButtonSignOut.setOnClickListener(v -> actionSignOut());
        // Builds a grey, parenthesized suffix that Html.fromHtml renders inside the
        // sign_out_with_text string.
        String resultemail;
        // CONSUMER_Email must be non-null here. A blank or whitespace-only email falls back to the
        // name, and when both are empty, as clearCache leaves them, the label shows " ()".
        if (CommonUtil.CONSUMER_Email.trim().equals("")) {
            resultemail = "<font color='#757575'> (" + CommonUtil.CONSUMER_Name + ")</font>";
        } else {
            resultemail = "<font color='#757575'> (" + CommonUtil.CONSUMER_Email + ")</font>";
        }
        mLabelEmail.setText(Html.fromHtml(getString(R.string.sign_out_with_text, resultemail)));
        //endregion

        //region Version of Application
        mTxtVersion = rootView.findViewById(R.id.txtVersion);

        // The version label uses the dev string whenever the base URL starts with the dev prefix,
        // and the normal version string otherwise.
        if (ConsumerUrl.getBaseUrl().startsWith("https://shopdev")) {
            mTxtVersion.setText(getString(R.string.dev_version_number, CommonUtil.APP_VERSION));
        } else {
            mTxtVersion.setText(getString(R.string.version_number, CommonUtil.APP_VERSION));
        }
        //endregion

    }

    //region Share Email and SMS
    private void shareEmailFunction() {
        // Sends the share text as text/html. email_body is parsed by Html.fromHtml into styled
        // text before it goes into EXTRA_TEXT.
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/html");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getString(R.string.email_body)));
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException e) {
            showShortToast(getString(R.string.no_email_Acc));
        }
    }

    /**
     * Opens the SMS app through ACTION_VIEW with the mms-sms directory type and puts the same
     * email_body text, unparsed, into sms_body.
     */
    private void shareSMSFunction() {
        try {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setType("vnd.android-dir/mms-sms");
            smsIntent.putExtra("sms_body", getString(R.string.email_body));
            startActivity(smsIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            // This message is a literal string rather than a localized resource.
            showShortToast("There are no SMS clients installed!");
        }
    }

    private void gotoProfile() {
        // Profile opening is blocked while offline; the toast replaces the launch.
        if (ConnectionUtil.isInternetConnected(getActivity())) {
            Intent intent = new Intent(context, ProfileActivity.class);
            // Tags the intent with this fragment's name under the key profilecomefrom.
            intent.putExtra("profilecomefrom","MoreFragment");
            startActivity(intent);
        } else {
            showShortToast(getString(R.string.no_internet_connection));
        }
    }

    private void navigateToExpiryRemainder() {
            // Unlike the profile and browser rows, these launches do no connectivity check.
            Intent intent = new Intent(context, ExpiryRemainderActivity.class);
            startActivity(intent);
    }

    private void gotoChangePassword() {
            Intent intent = new Intent(context, ChangePasswordActivity.class);
            startActivity(intent);
    }

    private void gotoSelectLanguage() {
            Intent intent = new Intent(context, SelectLanguageActivity.class);
            startActivity(intent);
    }


    //region Verify Mobile Number
    private void verifyMobileNumber() {
            Intent intent = new Intent(context, VerifyMobileNoActivity.class);
            // Tags the intent with this fragment's name under verifycomefrom, as gotoProfile does
            // with profilecomefrom.
            intent.putExtra("verifycomefrom", "MoreFragment");
            startActivity(intent);
    }
    //endregion

    private void openBrowser(String url, String title) {
        // BrowserActivity.start builds the intent from the URL and title; while offline only the
        // toast is shown.
        if (ConnectionUtil.isInternetConnected(getActivity())) {
            startActivity(BrowserActivity.start(getActivity(), url,title));
        } else {
            showShortToast(getString(R.string.no_internet_connection));
        }
    }


    private void openBrowserPrivacy(String url, String title) {

        // Same connectivity gate as openBrowser; the language flag then picks one of two launch
        // branches, both opening the privacy page under the given title.
        if (ConnectionUtil.isInternetConnected(getActivity())) {

            if (CommonUtil.SELECTEDLANGUAGE_ENGLISH) {
                startActivity(BrowserActivity.start(getActivity(), "https://shop.example/app/newapi//PrivacyCmd", title));

            } else {
                startActivity(BrowserActivity.start(getActivity(), "https://shop.example/app/newapi//PrivacyCmd", title));
            }
        } else {
            showShortToast(getString(R.string.no_internet_connection));
        }
    }

    //terms and condition only
    private void openBrowserTerms(String url, String title) {
        // Same structure as openBrowserPrivacy, using the terms page.
        if (ConnectionUtil.isInternetConnected(getActivity())) {

            if (CommonUtil.SELECTEDLANGUAGE_ENGLISH) {
                startActivity(BrowserActivity.start(getActivity(), "https://shop.example/app/newapi//TermsCoditionsCmd", title));

            } else {
                startActivity(BrowserActivity.start(getActivity(), "https://shop.example/app/newapi//TermsCoditionsCmd", title));
            }
        } else {
            showShortToast(getString(R.string.no_internet_connection));
        }
    }

    //endregion


    //region Show Progress Dialog
    private void showProgressDialog() {
        // Replaces any earlier dialog held in the field. Because setCancelable(false) is used,
        // only cancelProgressDialog or onDestroyView can close it, which is why both logout
        // callbacks call cancelProgressDialog first.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    //endregion

    //region Cancel Progress Dialog
    final void cancelProgressDialog() {
        // The callback can arrive after the fragment has been detached. In that case the dialog was
        // already dismissed in onDestroyView.
        if (getActivity() != null) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissing and clearing the field here keeps the dialog from outliving its window; a
        // late logout callback then finds either no activity or a null field in
        // cancelProgressDialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroyView();
    }
    //endregion

    //region User Action on Sign Out
    private void actionSignOut() {
        // Asks for confirmation first; no request is made unless the positive button is tapped.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.sign_out_msg)
                .setPositiveButton(R.string.sign_out, (dialogInterface, i) -> {

                    // The confirmation closes before the connectivity check, so the progress
                    // dialog or offline toast appears on a clear screen.
                    dialogInterface.dismiss();

                    // When offline, only a toast is shown and no logout request is sent.
                    if (!ConnectionUtil.isInternetConnected(getActivity())) {
                        showShortToast(getString(R.string.no_internet_connection));
                    } else {
                        //call to asynctask
                        showProgressDialog();
                        LogoutAsyncTask logoutAsyncTask = new LogoutAsyncTask(
                                new LogoutAsyncTask.Callback() {
                                    @Override
                                    public void onSuccess(List<String> resultList) {

                                        // The progress dialog is dismissed before the attachment
                                        // check; after detachment the rest is skipped because
                                        // getString and AlertDialog.Builder need an activity.
                                        cancelProgressDialog();
                                        if (getActivity() == null) {
                                            return;
                                        }

                                        // The result list carries the status code at index 0 and a
                                        // message at index 1, so both branches need at least two
                                        // entries.
                                        String statusCode = resultList.get(0);

                                        // Only the exact code "1" takes the success path; any
                                        // other code shows the server message as a toast and keeps
                                        // the user signed in.
                                        if (statusCode.equals("1")) {
                                            String result = resultList.get(1);
                                            String Alertresult;
                                            // The server's English success text is replaced with
                                            // the localized signed_out string; equalsIgnoreCase
                                            // lets a change of letter case still match, and any
                                            // other text is shown as received.
                                            if (result.equalsIgnoreCase("You have signed out successfully")) {
                                                Alertresult = getString(R.string.signed_out);
                                            } else {
                                                Alertresult = result;
                                            }
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                            builder.setMessage(Alertresult)
                                                    .setPositiveButton("ok", (dialog, which) -> {
                                                        dialog.dismiss();
                                                    });
                                            AlertDialog dialog = builder.create();
                                            // Shown before the message and button lookups, which
                                            // return null until the dialog is displayed.
                                            dialog.show();
                                            TextView alertmessage = (TextView) dialog.findViewById(android.R.id.message);
                                            Button dialogButton = (Button) dialog.findViewById(android.R.id.button1);
                                            Typeface typeface = CommonUtil.FONTREGULAR;
                                            alertmessage.setTypeface(typeface);
                                            dialogButton.setTypeface(typeface);

                                            // Local sign-out runs only when this alert is
                                            // dismissed, by the OK button or any other dismissal,
                                            // so the user stays on this screen until then.
                                            dialog.setOnDismissListener(dialog1 -> {

                                                // Read before clearCache resets LOGINBYFACEBOOK to
                                                // false; reversing the order would skip the Facebook
                                                // logout.
                                                if (CommonUtil.LOGINBYFACEBOOK) {
                                                    LoginManager.getInstance().logOut();
                                                }

                                                // clearCache returns true unconditionally, so
                                                // gotoMain runs after every dismissal.
                                                if (clearCache()) {
                                                    gotoMain();
                                                }
                                            });
                                        } else {
                                            String result = resultList.get(1);
                                            showShortToast(result);
                                        }
                                    }

                                    @Override
                                    public void onError(String errorMessage) {

                                        // Errors are logged through Timber; the toast is shown
                                        // only while the fragment is attached, because getString
                                        // needs a context.
                                        cancelProgressDialog();

                                        Timber.e(errorMessage);
                                        if (getActivity() != null) {
                                            showShortToast(getString(R.string.something_wrong));
                                        }
                                    }
                                }
                        );
                        // The logout URL is passed to execute, and its outcome arrives through the
                        // Callback above.
                        logoutAsyncTask.execute("https://shop.example/app/newapi/ConsumerLogoutCmd");
                    }
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                });
        AlertDialog dialog = builder.create();
        dialog.show();
        // The lookups follow show() for the same reason as in the result alert; message, Sign out
        // and Cancel all get the regular font.
        TextView alertmessage = (TextView) dialog.findViewById(android.R.id.message);
        Button dialogPositiveButton = (Button) dialog.findViewById(android.R.id.button1);
        Button dialogNegativeButton = (Button) dialog.findViewById(android.R.id.button2);
        Typeface typeface = CommonUtil.FONTREGULAR;
        alertmessage.setTypeface(typeface);
        dialogPositiveButton.setTypeface(typeface);
        dialogNegativeButton.setTypeface(typeface);
    }
    //endregion

    //region Show Short Toast
    final void showShortToast(String msg) {
        // Uses getActivity(), so callers that may run after detachment check for an activity
        // before calling it.
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
    //endregion

    //region going to MainActivity
    final void gotoMain() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task, so Back cannot return to the signed-in
        // screens after logout.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    //endregion

    //region Clear stored user data
    final boolean clearCache() {
        // In-memory session values are reset first, so screens reading CommonUtil see the
        // signed-out state right away.
        CommonUtil.LOGINBYFACEBOOK = false;
        CommonUtil.CONSUMER_ID = 0;
        CommonUtil.CONSUMER_Email = "";
        CommonUtil.CONSUMER_Password = "";
        CommonUtil.CONSUMER_Name = "";
        CommonUtil.CONSUMER_Gender = "";
        CommonUtil.CONSUMER_MobileNo = "";
        CommonUtil.CONSUMER_MobileVerifiedFlag = 0;
        CommonUtil.CONSUMER_ProfPicURL = "";
        CommonUtil.WALLETPROGRAMAVAILABILITY = 0;
        CommonUtil.DEVICE_TOKEN_ID = 0;
        CommonUtil.DEVICE_TOKEN = "";
        CommonUtil.inboxCount = 0;
        // The persisted copy is reset under the named preferences file; LoginStatus false marks
        // the stored session as signed out.
        SharedPreferences preferences = context.getSharedPreferences("MeldelixSharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("LoginStatus", false);
        editor.putBoolean("LOGINBYFACEBOOK", false);
        editor.putInt("CONSUMER_ID", 0);
        editor.putString("CONSUMER_Name", "");
        editor.putString("CONSUMER_Gender", "");
        editor.putString("CONSUMER_MobileNo", "");
        editor.putInt("CONSUMER_MobileVerifiedFlag", 0);
        editor.putString("CONSUMER_ProfPicURL", "");
        editor.putInt("DEVICE_TOKEN_ID", 0);
        editor.putString("DEVICE_TOKEN", "");
        // apply() queues the write and returns without waiting, and the method's true result does
        // not depend on whether the write succeeds.
        editor.apply();
        return true;
    }
    //endregion







    //Select Language starts here

    public void showLanguageDialog() {
        // Builds a custom-view dialog; OK applies the checked language and restarts through
        // gotoSync, while Cancel only closes the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        View customDialogView = getLayoutInflater().inflate(R.layout.alert_dialog_language, null);
        alertDialogBuilder.setView(customDialogView);
        AlertDialog dialog = alertDialogBuilder.create();

        RadioGroup radioGroup = (RadioGroup) customDialogView.findViewById(R.id.rgLanguage);
        RadioButton rbEnglish = (RadioButton) customDialogView.findViewById(R.id.rbEnglish);
        RadioButton rbThai = (RadioButton)customDialogView.findViewById(R.id.rbThai);
        Button btOk = (Button) customDialogView.findViewById(R.id.btOk);
        Button btCancel = (Button)customDialogView.findViewById(R.id.btCancel);


        // Only "en" and "ja" preselect a radio button; any other stored language leaves both
        // unchecked.
        String language = LocaleManager.getLanguage(getActivity());
        if (language.equalsIgnoreCase("en")){
            rbEnglish.setChecked(true);
        }else if (language.equalsIgnoreCase("ja")){
            rbThai.setChecked(true);
        }

        btOk.setOnClickListener(view -> {
            // With nothing checked, getCheckedRadioButtonId returns -1, no locale is set, and the
            // dialog still closes and runs gotoSync.
            int selectedId = radioGroup.getCheckedRadioButtonId();
            if (selectedId == R.id.rbEnglish) {
                LocaleManager.setNewLocale(getActivity(), "en");
            } else if (selectedId == R.id.rbThai) {
                LocaleManager.setNewLocale(getActivity(), "ja");
            }
            dialog.dismiss();
            gotoSync();
        });

        btCancel.setOnClickListener(view -> {
            dialog.dismiss();
        });

        dialog.show();
    }
    private void gotoSync() {
        // Clears the task and starts AutoSyncActivity, so the app restarts under the newly set
        // locale.
        Intent intent = new Intent(getActivity(), AutoSyncActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    //Select Language Ends here

    //Share With fb starts here
    private void shareLinkWithFb() {
        // The dialog is tied to this fragment, and its callback is registered with
        // callbackManager, so results only arrive when onActivityResult forwards them.
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                showShortToast(getResources().getString(R.string.thank_you_for_sharing));
            }

            @Override
            public void onCancel() {
                showShortToast(getResources().getString(R.string.cancelled));
            }

            @Override
            public void onError(FacebookException e) {
                showShortToast(getString(R.string.something_wrong));
            }
        });

        // When the share dialog cannot show link content, nothing is shown and no toast appears.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://vendor.example/app/"))
                    .build();

            shareDialog.show(linkContent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super, so the share callback registered with this manager sees the
        // result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
