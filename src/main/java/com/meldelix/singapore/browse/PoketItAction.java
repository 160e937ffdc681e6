/*
 * Downloads a program from a server as soon as an instance is constructed. The returned Program is
 * stored in the local database and in the shared wallet lists on CommonUtil, and any bundled
 * programs the server lists are then followed. The constructors without a Context use
 * DownloadProgramTask and report to the Callback passed in. The Context constructors use
 * PoketItAsyncTask and report to callbackListener, which is read only when the task answers. Each
 * bundle entry is parsed into a key map and spawns a new PoketItAction with poketitfrom 2,
 * upgradeCard 2 and downloadID "0", so bundles of bundles are followed the same way. Type 4 is
 * folded into 3 before storage; type 3 programs go to the voucher list and every other type to the
 * card list.
 */
package com.meldelix.singapore.browse;

import android.content.Context;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.maintools.ConditionalCheckUtils;
import com.meldelix.singapore.rewards.PoketItAsyncTask;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.CustomModel;
import com.meldelix.singapore.utilities.NetworkChecker;
import com.meldelix.singapore.utilities.object.Program;
import com.meldelix.singapore.utilities.task.DownloadProgramTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * All work starts in the constructors; an instance holds the request values for one download and
 * the listeners that its task callbacks read.
 */
public class PoketItAction {

    /**
     * Keys looked up in a parsed bundle entry, so an entry such as "pi:12;ol:3;" yields "12" for
     * KEY_PROGRAMID and "3" for KEY_OUTLETID.
     */
    static final String KEY_PROGRAMID = "pi";
    static final String KEY_OUTLETID = "ol";
    static final String KEY_PNSID = "pns_id";
    static final String KEY_CS_CTRY_INDEX = "country_index";
    /**
     * Set only by the Context constructors; resumeDownloadRetryReward checks connectivity with it
     * and bundle actions spawned by checkBundle receive it.
     */
    Context context;
    /**
     * Read only when picking the join method for bundles: 4 gives 15, any other value gives 10.
     */
    private int poketitfrom;
    private int countryIndex;
    private int upgradeCard;
    /**
     * These "0" defaults remain only where a constructor does not overwrite them; for example, the
     * ten-argument constructors leave pnsID as "0", and the non-reward constructors leave memberID
     * and bundleID as "0" and tierID as null.
     */
    private String programID = "0";
    /**
     * Mutable because each success handler rewrites 4 to 3 before choosing card or voucher
     * storage, so any later read in the same instance sees 3.
     */
    private int programType;
    private String outletID = "0";
    private int joinMethod;
    private String tierID;
    private String memberID = "0";
    private String bundleID = "0";
    private String pnsID = "0";
    private String downloadID;
    /**
     * Sent with every request and copied unchanged into every bundle action this instance spawns.
     */
    private boolean paidFlag;
    /**
     * TAG and EnableThisLog are passed to CommonUtil.debug in resumeDownloadRetry.
     */
    private String TAG = PoketItAction.class.getSimpleName();
    private int EnableThisLog = 1;
    private CallbackNew callbackListenerNew;
    /**
     * Listener for the PoketItAsyncTask paths, set after construction; the DownloadProgramTask
     * paths use callback instead, which comes in through the constructor.
     */
    private Callback callbackListener;
    private Callback callback;

    /**
     * Country index filled by the Context constructors and read by the PoketItAsyncTask paths; the
     * other constructors fill countryIndex instead.
     */
    private int countryindex;

    /**
     * Reward form: it also sends tierID, memberID and bundleID, and starts downloadProgramRewards
     * before returning, so its callback is given here rather than set later.
     */
    public PoketItAction(int poketitfrom, int countryIndex, int upgradeCard, String programID, int programType,
                         String outletID, int joinMethod, String tierID, String memberID, String bundleID,
                         String pnsID, String downloadID, boolean paidFlag, Callback callback) {
        this.poketitfrom = poketitfrom;
        this.countryIndex = countryIndex;
        this.upgradeCard = upgradeCard;
        this.programID = programID;
        this.programType = programType;
        this.outletID = outletID;
        this.joinMethod = joinMethod;
        this.tierID = tierID;
        this.memberID = memberID;
        this.bundleID = bundleID;
        this.pnsID = pnsID;
        this.downloadID = downloadID;
        this.paidFlag = paidFlag;
        this.callback = callback;
        downloadProgramRewards();
    }

    /**
     * Starts downloadProgram with the given pnsID; processBundle builds bundle actions through
     * this form with a null callback, so their results are stored but reported to no one.
     */
    public PoketItAction(int poketitfrom, int countryIndex, int upgradeCard, String programID, int programType,
                         String outletID, int joinMethod, String downloadID, String pnsID, boolean paidFlag,
                         Callback callback) {
        this.poketitfrom = poketitfrom;
        this.countryIndex = countryIndex;
        this.upgradeCard = upgradeCard;
        this.programID = programID;
        this.programType = programType;
        this.outletID = outletID;
        this.joinMethod = joinMethod;
        this.downloadID = downloadID;
        this.paidFlag = paidFlag;
        this.pnsID = pnsID;
        this.callback = callback;
        downloadProgram();
    }

    /**
     * Same as the previous constructor but without pnsID, so the request carries the default "0".
     */
    public PoketItAction(int poketItFrom, int countryIndex, int upgradeCard, String programID, int programType,
                         String outletID, int joinMethod, String downloadID, boolean paidFlag, Callback callback) {
        this.poketitfrom = poketItFrom;
        this.countryIndex = countryIndex;
        this.upgradeCard = upgradeCard;
        this.programID = programID;
        this.programType = programType;
        this.outletID = outletID;
        this.joinMethod = joinMethod;
        this.downloadID = downloadID;
        this.paidFlag = paidFlag;
        this.callback = callback;
        downloadProgram();
    }

    /**
     * Context reward form: fills countryindex, the field the PoketItAsyncTask paths read, and
     * starts resumeDownloadRetryReward, whose outcome reaches callbackListener only if it has been
     * set by then.
     */
    public PoketItAction(Context context, int poketitfrom, int countryindex, int upgradeCard, String programID,
                         int programType, String outletID, int joinMethod, String tierID, String memberID,
                         String bundleID, String pnsID, String downloadID, boolean paidFlag) {
        this.context = context;
        this.poketitfrom = poketitfrom;
        this.countryindex = countryindex;
        this.upgradeCard = upgradeCard;
        this.programID = programID;
        this.programType = programType;
        this.outletID = outletID;
        this.joinMethod = joinMethod;
        this.tierID = tierID;
        this.memberID = memberID;
        this.bundleID = bundleID;
        this.pnsID = pnsID;
        this.downloadID = downloadID;
        this.paidFlag = paidFlag;
        resumeDownloadRetryReward();
    }

    /**
     * Starts resumeDownloadRetry with a pnsID; the five-argument downloadProgram builds bundle
     * actions through this form.
     */
    public PoketItAction(Context context, int poketitfrom, int countryindex, int upgradeCard, String programID,
                         int programType, String outletID, int joinMethod, String downloadID,
                         String pnsID, boolean paidFlag) {
        this.context = context;
        this.poketitfrom = poketitfrom;
        this.countryindex = countryindex;
        this.upgradeCard = upgradeCard;
        this.programID = programID;
        this.programType = programType;
        this.outletID = outletID;
        this.joinMethod = joinMethod;
        this.downloadID = downloadID;
        this.paidFlag = paidFlag;
        this.pnsID = pnsID;
        resumeDownloadRetry();
    }

    /**
     * Like the previous constructor but leaves pnsID at "0".
     */
    public PoketItAction(Context context, int poketitfrom, int countryindex, int upgradeCard, String programID,
                         int programType, String outletID, int joinMethod, String downloadID,
                         boolean paidFlag) {
        this.context = context;
        this.poketitfrom = poketitfrom;
        this.countryindex = countryindex;
        this.upgradeCard = upgradeCard;
        this.programID = programID;
        this.programType = programType;
        this.outletID = outletID;
        this.joinMethod = joinMethod;
        this.downloadID = downloadID;
        this.paidFlag = paidFlag;
        resumeDownloadRetry();
    }

    /**
     * Only parses and follows the given bundle entries, without downloading a main program.
     */
    public PoketItAction(List<String> bundleList) {
        downloadBundle(bundleList);
    }

    /**
     * With no network it only logs and never calls the callback. A null Program is likewise
     * ignored with no callback. Otherwise the program is stored unless the database already holds
     * this programID with the same serial number, bundles are started, and then the callback hears
     * onSuccess or onShowMessage depending on the prompt.
     */
    private void downloadProgram() {
        if (!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            Timber.d("no internet");
        } else {
            new DownloadProgramTask(
                    countryIndex,
                    upgradeCard,
                    programID,
                    programType,
                    outletID,
                    joinMethod,
                    downloadID,
                    pnsID,
                    paidFlag,
                    new DownloadProgramTask.Callback() {
                        @Override
                        public void onSuccess(Program program) {
                            if (program != null) {
                                if (programType == 4) {
                                    programType = 3;
                                }

                                if (!CommonUtil.Database_CheckProgramExist(programID, program.getSerialNumber())) {
                                    CommonUtil.Database_AddProgram(program);
                                    // When the sync flag is "1" it becomes "3" and the matching
                                    // wallet refresh flag is raised. In both branches the program
                                    // is appended to the card list with tab 0, or for type 3 to
                                    // the voucher list with tab 1.
                                    if (CommonUtil.WALLET_SYNC_FLAG.equalsIgnoreCase("1")) {
                                        CommonUtil.WALLET_SYNC_FLAG = "3";
                                        if (programType != 3) {
                                            CommonUtil.REFRESHWALLETCARD = true;
                                            CommonUtil.WALLETCARDLIST.add(program);
                                            CommonUtil.SHOWWALLETTAB = 0;
                                        } else {
                                            CommonUtil.REFRESHWALLETVOUCHER = true;
                                            CommonUtil.WALLETVOUCHERLIST.add(program);
                                            CommonUtil.SHOWWALLETTAB = 1;
                                        }
                                    } else {
                                        if (programType != 3) {
                                            CommonUtil.WALLETCARDLIST.add(program);
                                            CommonUtil.SHOWWALLETTAB = 0;
                                        } else {
                                            CommonUtil.WALLETVOUCHERLIST.add(program);
                                            CommonUtil.SHOWWALLETTAB = 1;
                                        }
                                    }
                                }


                                // Bundles are followed even when the program was already stored,
                                // and before the callback fires.
                                if (program.getBundleFormat() != null) {
                                    if (program.getBundleFormat().size() > 0) {
                                        downloadBundle(program.getBundleFormat());
                                    }
                                }

                                // A prompt of exactly "none" counts as plain success; any other
                                // text, including an empty one, is handed to onShowMessage.
                                if (program.getPromptMessage().equals("none")) {
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onShowMessage(program.getPromptMessage());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(String error) {
                            Timber.d("Error: %s", error);
                            if (callback != null) {
                                callback.onError(error);
                            }
                        }
                    }
            ).execute("https://loyalty.example/app/newapi/CmdNewVersion4");
        }
    }

    /**
     * Unlike downloadProgram, storage and bundle handling happen only when the prompt is "none".
     * With any other prompt the program is neither saved nor listed, its bundles are not followed,
     * and the callback gets onShowMessage. WALLET_SYNC_FLAG and the refresh flags are not touched
     * here.
     */
    private void downloadProgramRewards() {
        if (!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            Timber.d("no internet");
        } else {
            new DownloadProgramTask(
                    countryIndex,
                    upgradeCard,
                    programID,
                    programType,
                    outletID,
                    joinMethod,
                    tierID,
                    memberID,
                    bundleID,
                    pnsID,
                    downloadID,
                    paidFlag,
                    new DownloadProgramTask.Callback() {
                        @Override
                        public void onSuccess(Program program) {
                            if (program != null) {
                                if (programType == 4) {
                                    programType = 3;
                                }

                                if (program.getPromptMessage().equals("none")) {
                                    if (!CommonUtil.Database_CheckProgramExist(programID, program.getSerialNumber())) {
                                        CommonUtil.Database_AddProgram(program);

                                        if (programType != 3) {
                                            CommonUtil.WALLETCARDLIST.add(program);
                                            CommonUtil.SHOWWALLETTAB = 0;
                                        } else {
                                            CommonUtil.WALLETVOUCHERLIST.add(program);
                                            CommonUtil.SHOWWALLETTAB = 1;
                                        }
                                    }


                                    if (program.getBundleFormat() != null) {
                                        if (program.getBundleFormat().size() > 0) {
                                            downloadBundle(program.getBundleFormat());
                                        }
                                    }

                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onShowMessage(program.getPromptMessage());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(String error) {
                            Timber.d("Error: %s", error);
                            if (callback != null) {
                                callback.onError(error);
                            }
                        }
                    }
            ).execute("https://loyalty.example/app/newapi/CmdNewVersion4");
        }
    }

    /**
     * Stores programs and follows bundles like downloadProgram, but calls no callback, and errors
     * are only logged.
     */
    private void downloadProgramBundle() {
        if (!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            Timber.d("no internet");
        } else {
            new DownloadProgramTask(
                    countryIndex,
                    upgradeCard,
                    programID,
                    programType,
                    outletID,
                    joinMethod,
                    downloadID,
                    pnsID,
                    paidFlag,
                    new DownloadProgramTask.Callback() {
                        @Override
                        public void onSuccess(Program program) {
                            if (program != null) {
                                if (programType == 4) {
                                    programType = 3;
                                }

                                // Card programs are matched by ID only, others by ID and serial number
                                if (programType == 1) {
                                    if (!CommonUtil.Database_CheckProgramExist(programID)) {
                                        CommonUtil.Database_AddProgram(program);
                                        // programType is 1 inside this branch, so only the card
                                        // list branch can run.
                                        if (programType != 3) {
                                            CommonUtil.WALLETCARDLIST.add(program);
                                            CommonUtil.SHOWWALLETTAB = 0;
                                        } else {
                                            CommonUtil.WALLETVOUCHERLIST.add(program);
                                            CommonUtil.SHOWWALLETTAB = 1;
                                        }
                                    }
                                } else if (!CommonUtil.Database_CheckProgramExist(programID,
                                        program.getSerialNumber())) {
                                    CommonUtil.Database_AddProgram(program);
                                    if (programType != 3) {
                                        CommonUtil.WALLETCARDLIST.add(program);
                                        CommonUtil.SHOWWALLETTAB = 0;
                                    } else {
                                        CommonUtil.WALLETVOUCHERLIST.add(program);
                                        CommonUtil.SHOWWALLETTAB = 1;
                                    }
                                }

                                if (program.getBundleFormat() != null) {
                                    if (program.getBundleFormat().size() > 0) {
                                        downloadBundle(program.getBundleFormat());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(String error) {
                            Timber.d("Error: %s", error);
                        }
                    }
            ).execute("https://loyalty.example/app/newapi/CmdNewVersion4");
        }
    }

    /**
     * Entries equal to "none" in any case, or to "0", are skipped. A "newsonly" entry refreshes
     * the inbox and returns at once, so entries after it are not processed. Every other entry
     * starts a new action through processBundle.
     */
    private void downloadBundle(List<String> bundleList) {
        if (bundleList != null) {
            if (!bundleList.isEmpty()) {
                Timber.d("downloadBundle: size: %d, bundle: %s", bundleList.size(), bundleList.toString());
                for (String bundle : bundleList) {
                    if (!bundle.equalsIgnoreCase("none") && !bundle.equals("0")) {
                        Map<String, String> stringMap = StringUtil.getSplitMap(bundle);
                        String programID = stringMap.get(KEY_PROGRAMID);
                        String outletID = stringMap.get(KEY_OUTLETID);
                        String pnsId = stringMap.get(KEY_PNSID);
                        int ctryIndex = ConditionalCheckUtils.ParseAsInteger(stringMap.get(KEY_CS_CTRY_INDEX));
                        String bundleType = stringMap.get("1stepcard:type");

                        if (bundleType.equals("newsonly")) {
                            refreshInbox();
                            return;
                        } else {
                            // Written for each processed entry, so after the loop it holds the
                            // voucher_type2 value of the last processed entry.
                            CommonUtil.VOUCHERTYPE2_VALUE = stringMap.get("voucher_type2");
                            int programType = StringUtil.getProgramType(bundleType);
                            processBundle(ctryIndex, programID, programType, outletID, pnsId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Bundles get join method 15 when this action came from source 4 and 10 otherwise. The spawned
     * action has poketitfrom 2, so its own bundles always use 10. A null pns_id is sent as an
     * empty string.
     */
    private void processBundle(int bundleCountryIndex, String programID, int bundleProgramtype, String outletID,
                               String pnsId) {
        Timber.d("process bundle called");
        int bundleJoinmethod;
        bundleJoinmethod = poketitfrom == 4 ? 15 : 10;
        if (pnsId == null) {
            pnsId = "";
        }

        new PoketItAction(2, bundleCountryIndex, 2, programID,
                bundleProgramtype, outletID, bundleJoinmethod, "0", pnsId, paidFlag,
                null);
    }

    private void refreshInbox() {
        CustomModel.getInstance().changeState(true);
    }

    /**
     * The listener set here is read only inside the PoketItAsyncTask callbacks, never at
     * construction.
     */
    public void setCallbackListener(Callback callbackListener) {
        this.callbackListener = callbackListener;
    }

    public void setCallbackListenerNew(CallbackNew callbackListener) {
        this.callbackListenerNew = callbackListener;
    }

    /**
     * Checks connectivity with the stored context rather than CommonUtil's connectivity manager. A
     * null Program produces no callback. On success the listener always gets onShowMessage, even
     * when the prompt is "none", and never onSuccess.
     */
    private void resumeDownloadRetryReward() {
        if (!ConnectionUtil.isInternetConnected(context)) {
            CommonUtil.debug(1, "Poket Action", "No Inet");
        } else {
            new PoketItAsyncTask(
                    countryindex,
                    upgradeCard,
                    programID,
                    programType,
                    outletID,
                    joinMethod,
                    tierID,
                    memberID,
                    bundleID,
                    pnsID,
                    downloadID,
                    paidFlag,
                    new PoketItAsyncTask.Callback() {
                        @Override
                        public void onSuccess(Program program) {
                            if (program != null) {
                                if (programType == 4) {
                                    programType = 3;
                                }
                                // Non-voucher programs are matched by ID only and go to the card
                                // list, vouchers by ID and serial number to the voucher list.
                                // SHOWWALLETTAB is not changed.
                                if (programType != 3) {
                                    if (!CommonUtil.Database_CheckProgramExist(programID)) {
                                        CommonUtil.Database_AddProgram(program);
                                        CommonUtil.WALLETCARDLIST.add(program);
                                    }
                                } else {
                                    if (!CommonUtil.Database_CheckProgramExist(programID, program.getSerialNumber())) {
                                        CommonUtil.Database_AddProgram(program);
                                        CommonUtil.WALLETVOUCHERLIST.add(program);
                                    }
                                }
                                // Bundles are started before the listener hears about the main
                                // program. A null bundle list is skipped.
                                if (program.getBundleFormat() != null) {
                                    checkBundle(program.getBundleFormat());
                                }
                                if (callbackListener != null) {
                                    callbackListener.onShowMessage(program.getPromptMessage());
                                }
                            }
                        }

                        @Override
                        public void onError(String error) {
                            if (callbackListener != null) {
                                callbackListener.onError(error);
                            }
                        }
                    }
            ).execute("https://loyalty.example/app/newapi//CmdNewVersion4");
        }
    }


    /**
     * Uses the same skip rules as downloadBundle, but parses with getMySplittedMap and has no
     * "newsonly" case. "rm" maps to type 1, "rs" to 2, "rv" to 3 and any other type to 1; for
     * instance, "1stepcard:type:rv;pi:8;" gives type 3 and program "8". Each entry spawns a
     * Context action through the five-argument downloadProgram, which then follows its own
     * bundles.
     */
    private void checkBundle(ArrayList<String> _bundleFormat) {
        int bundleProgramType = 1;
        for (int i = 0; i < _bundleFormat.size(); i++) {
            if (!_bundleFormat.get(i).equals("none")) {
                if (!_bundleFormat.get(i).equals("0")) {
                    HashMap<String, String> mySplittedMap = getMySplittedMap(_bundleFormat.get(i));
                    String type = mySplittedMap.get("1stepcard:type");
                    String bundleProgramId = mySplittedMap.get(KEY_PROGRAMID);
                    String bundleOutletId = mySplittedMap.get(KEY_OUTLETID);
                    String bundlePnsId = mySplittedMap.get(KEY_PNSID);
                    int bundleCountryIndex = ConditionalCheckUtils.ParseAsInteger(mySplittedMap.get(KEY_CS_CTRY_INDEX));
                    if (type.equals("rm")) {
                        bundleProgramType = 1;
                    } else if (type.equals("rs")) {
                        bundleProgramType = 2;
                    } else if (type.equals("rv")) {
                        bundleProgramType = 3;
                    } else {
                        bundleProgramType = 1;
                    }
                    downloadProgram(
                            bundleCountryIndex,
                            bundleProgramId,
                            bundleProgramType,
                            bundleOutletId,
                            bundlePnsId
                    );
                }
            }
        }
    }

    /**
     * Mirrors processBundle for the Context path: join method 15 when poketitfrom is 4 and 10
     * otherwise, a null pns_id sent as "", and a new action that has no listener, so its result is
     * only stored.
     */
    private void downloadProgram(int ctryIndx, String pId, int programType, String ol, String bundlePnsId) {
        int joinMethod = poketitfrom == 4 ? 15 : 10;
        if (bundlePnsId == null) {
            bundlePnsId = "";
        }
        new PoketItAction(context, 2, ctryIndx, 2, pId,
                programType, ol, joinMethod, "0", bundlePnsId, paidFlag);
    }

    /**
     * Checks the network through NetworkChecker with CommonUtil's connectivity manager and logs
     * through CommonUtil.debug. Beyond that it behaves like resumeDownloadRetryReward, without
     * tier, member and bundle IDs.
     */
    private void resumeDownloadRetry() {
        if (!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            CommonUtil.debug(EnableThisLog, TAG, "No Inet");
        } else {
            new PoketItAsyncTask(
                    countryindex,
                    upgradeCard,
                    programID,
                    programType,
                    outletID,
                    joinMethod,
                    downloadID,
                    pnsID,
                    paidFlag,
                    new PoketItAsyncTask.Callback() {
                        @Override
                        public void onSuccess(Program program) {
                            if (program != null) {
                                if (programType == 4) {
                                    programType = 3;
                                }
                                // Same storage rule as resumeDownloadRetryReward: non-voucher
                                // programs are matched by ID and go to the card list, vouchers by
                                // ID and serial number to the voucher list.
                                if (programType != 3) {
                                    if (!CommonUtil.Database_CheckProgramExist(programID)) {
                                        CommonUtil.Database_AddProgram(program);
                                        CommonUtil.WALLETCARDLIST.add(program);
                                    }
                                } else {
                                    if (!CommonUtil.Database_CheckProgramExist(programID, program.getSerialNumber())) {
                                        CommonUtil.Database_AddProgram(program);
                                        CommonUtil.WALLETVOUCHERLIST.add(program);
                                    }
                                }
                                if (program.getBundleFormat() != null) {
                                    checkBundle(program.getBundleFormat());
                                }
                                if (callbackListener != null) {
                                    callbackListener.onShowMessage(program.getPromptMessage());
                                }
                            }
                        }

                        @Override
                        public void onError(String error) {
                            if (callbackListener != null) {
                                callbackListener.onError(error);
                            }

                        }
                    }
            ).execute("https://loyalty.example/app/newapi//CmdNewVersion4");
        }
    }

    /**
     * Splits the input into entries that each end at a ';' and maps each entry at its last ':'.
     * For example, "1stepcard:type:rm;pi:5;" gives key "1stepcard:type" with value "rm", and "pi"
     * with "5". An entry without ':' is stored under a null key with a null value, and a later
     * duplicate key replaces the earlier one.
     */
    private static HashMap<String, String> getMySplittedMap(String _input) {
        HashMap<String, String> result = new HashMap<String, String>();
        ArrayList<String> mySplittedList = getsplitingdetails(_input);
        for (int i = 0; i < mySplittedList.size(); i++) {
            Pattern delimiter = Pattern.compile(":");
            String temp = mySplittedList.get(i);
            Matcher m = delimiter.matcher(temp);
            String key = null;
            String value = null;
            // The last ':' in the entry separates key from value
            while (m.find()) {
                key = temp.substring(0, m.start());
                value = temp.substring(m.end(), temp.length());
            }
            result.put(key, value);
        }

        return result;
    }

    /**
     * Returns the text before each ';' in order. Text after the last ';' is not returned, so
     * "pi:5;ol:7" yields only "pi:5", and ";;" yields an empty entry between the two.
     */
    private static ArrayList<String> getsplitingdetails(String _input) {
        ArrayList<String> result = new ArrayList<String>();
        Pattern p = Pattern.compile("[;]");
        Matcher m = p.matcher(_input);
        int first = 0;
        while (m.find()) {
            result.add(_input.substring(first, m.start()));
            first = m.end();
        }
        return result;
    }

    /**
     * Interface for implementing callback in the calling activity
     */
    public interface Callback {
        /**
         * Called by the DownloadProgramTask paths when the prompt is "none".
         */
        void onSuccess();

        void onError(String error);

        /**
         * Receives the server's prompt text whenever it is not "none", and in the Context paths on
         * every success.
         */
        void onShowMessage(String message);
    }

    public interface CallbackNew {
        void onSuccess(String message);

        void onFailure(String error);
    }
}
