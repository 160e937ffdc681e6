/*
 * Fetches pending push commands from a remote endpoint and carries out each one, reporting results
 * through a Callback. process() starts a PushTask whose success handler splits the response into
 * parallel lists of formats, ids and prompts and hands each valid entry to getProgram. getProgram
 * parses the format into a key/value map and dispatches on its "1stepcard:type" value: it changes
 * local program data through CommonUtil, starts a PoketItAction download, or only notifies the
 * callback. After a handled command, updatePnsStatus posts a status for that id with a second
 * PushTask. The bundle handlers read the messageFormats field, so they rely on process() having
 * filled it from the same response.
 */
package com.meldelix.singapore;

import com.google.common.base.Joiner;
import com.meldelix.singapore.browse.PoketItAction;
import com.meldelix.singapore.maintools.ConditionalCheckUtils;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.NetworkChecker;
import com.meldelix.singapore.utilities.object.Program;
import com.meldelix.singapore.utilities.task.PushTask;

import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class NotificationManager {

    /**
     * May be null. Every call to it is guarded, and in most branches the status update sits inside
     * the same guard, so a null callback also suppresses those updates.
     */
    private final Callback callback;
    /**
     * Format strings from the last successful fetch. Entry i pairs with pnsIds.get(i) and
     * promptMessages.get(i) in process(), and getBundle/getBundlePaid walk the whole list rather
     * than a single entry.
     */
    private List<String> messageFormats;

    public NotificationManager(Callback callback) {
        this.callback = callback;
    }

    /**
     * Offline, the fetch is skipped without telling the callback; otherwise the work finishes
     * asynchronously in the PushTask callbacks.
     */
    public void process() {
        if (!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            Timber.d("No internet");
            return;
        }

        Timber.d("process called");

        int countryIndex = CommonUtil.COUNTRY_INDEX;
        PushTask pushTask = new PushTask(0, countryIndex, new PushTask.Callback() {
            @Override
            public void onSuccess(List<String> response) {
                Timber.d("on success called");
                // Only entries 1, 2 and 3 are read (formats, ids, prompts); entry 0 is not used
                // here.
                if (!response.isEmpty()) {
                    String messages = response.get(1);
                    messageFormats = StringUtil.splitPnsDetail(messages);
                    List<String> pnsIds = StringUtil.splitPnsDetail(response.get(2));
                    List<String> promptMessages = StringUtil.splitPnsDetail(response.get(3));
                    // A first id of "none" or "Invalid", in any case, means the whole batch is
                    // skipped, even if later ids are real.
                    if (pnsIds != null && pnsIds.size() > 0 && !pnsIds.get(0).equalsIgnoreCase(
                                "none") && !pnsIds.get(0).equalsIgnoreCase("Invalid")){
                        Timber.d("pns id size: %d", pnsIds.size());
                        // The three lists are indexed together; an id rejected by
                        // StringUtil.checkEmptyAndNone skips only that command.
                        for (int i = 0; i < pnsIds.size(); i++) {
                            if (!StringUtil.checkEmptyAndNone(pnsIds.get(i))) {
                                getProgram(messageFormats.get(i), pnsIds.get(i), promptMessages.get(i));
                            }
                        }
                    }
                }
            }

            // Fetch failures are forwarded to the callback; no status update is sent.
            @Override
            public void onError(String message) {
                Timber.d("on error called");
                Timber.e(message);
                if (callback != null) {
                    callback.onError(message);
                }
            }
        });

        // The single URL is passed as the task's argument array; the results arrive in the
        // callback above.
        pushTask.execute(new String[]{"https://push.example/api/newapi/PPNCmdVersion3"});
    }

    /**
     * Handles one command: normalizes the prompt, parses the format into a map, then runs the
     * branch matching the map's type value.
     */
    private void getProgram(String message, String pnsId, String promptMessage) {

        Timber.d("getProgram called");

        Timber.d(
            "message: %s, pns id: %s, prompt message: %s",
            message,
            pnsId,
            promptMessage
        );

        // HTML breaks become CRLF, so for example "Hi<br>there" reaches the callback as two lines.
        promptMessage = promptMessage.replace("<br>", "\r\n");

        // An empty format ends the command with no callback and no status update.
        if (message.equals("")
            || message.equalsIgnoreCase(null)
            || message.length() == 0
        ) {
            Timber.d("pns format is empty");
            return;
        }

        // An empty parse result also ends the command silently.
        Map<String, String> map = StringUtil.getSplitMap(message);

        if (map.isEmpty()) {
            return;
        }

        Timber.d("map: %s", map.toString());

        // Each branch below is a separate if rather than else-if, but the literals are distinct,
        // so at most one branch runs. "newsonly" only notifies the callback and never updates the
        // status.
        String proType = map.get("1stepcard:type");

        Timber.d("pro type: %s", proType);

        if (proType.equals("newsonly") && callback != null) {
            callback.onSuccess(proType, promptMessage);
        }

        // Defaults to 0 when the map has no "country_index". That may differ from
        // CommonUtil.COUNTRY_INDEX, which was used for the fetch.
        int countryIndex = 0;

        if (map.containsKey("country_index")) {
            countryIndex = ConditionalCheckUtils.ParseAsInteger(map.get("country_index"));
        }

        if (proType.equals("rm")) {
            getMemberCard(map, countryIndex, pnsId, proType, promptMessage);
        }
        if (proType.equals("rs")) {
            getStoreCard(map, countryIndex, pnsId, proType, promptMessage);
        }
        if (proType.equals("rv")) {
            getVoucher(map, countryIndex, pnsId, proType, promptMessage);
        }
        if (proType.equals("gv")) {
            getGiftVoucher(map, countryIndex, pnsId, proType, promptMessage);
        }
        // Removal types delete locally first, then notify and acknowledge, so the callback sees
        // the data already changed.
        if (proType.equals("rgv") || proType.equals("vvr")) {
            removeGiftVoucher(map);
            if (callback != null) {
                callback.onSuccess(proType, promptMessage);
                updatePnsStatus(countryIndex, pnsId, proType);
            }
        }
        if (proType.equals("rgvstripes")) {
            removeGiftVoucherStripe(map);
            if (callback != null) {
                callback.onSuccess(proType, promptMessage);
                updatePnsStatus(countryIndex, pnsId, proType);
            }
        }
        // Receives the whole messageFormats list rather than this command's map, and each format
        // in it is parsed again.
        if (proType.equals("bundle") || proType.equals("bundlevoucher")) {
            getBundle(messageFormats, proType, promptMessage);
        }
        if (proType.equals("bundle_paid_programs")) {
            getBundlePaid(messageFormats, proType, promptMessage);
        }
        if (proType.equals("mpt")) {
            memberTransaction(map, countryIndex, pnsId, proType);
        }
        // The only branch that acknowledges without notifying, and it does so even when callback
        // is null.
        if (proType.equals("logeventonly")) {
            updatePnsStatus(countryIndex, pnsId, proType);
        }
        if (proType.equals("program_date_update")) {
            updateProgram(map);
            if (callback != null) {
                callback.onSuccess(proType, promptMessage);
                updatePnsStatus(countryIndex, pnsId, proType);
            }
        }
        // These types need no local work here. The callback is told, and the command is
        // acknowledged.
        if (proType.equals("package")
            || proType.equals("punch")
            || proType.equals("sct")
            || proType.equals("walletsyncnew")
            || proType.equals("walletsync")
            || proType.equals("force_update")
            || proType.equals("forcelogout")
        ) {
            if (callback != null) {
                callback.onSuccess(proType, promptMessage);
                updatePnsStatus(countryIndex, pnsId, proType);
            }
        }

        if (proType.equals("cashredemption")) {
            if (callback != null) {
                callback.onSuccess(proType, promptMessage);
                updatePnsStatus(countryIndex, pnsId, proType);
            }
        }

        if (proType.equals("callinbox")) {
            if (callback != null) {
                callback.onSuccess(proType, promptMessage);
                updatePnsStatus(countryIndex, pnsId, proType);
            }
        }
    }

    /**
     * The update must precede CommonUtil.getDataFromDB() so that the reload picks up the new
     * timestamp.
     */
    private void updateProgram(Map<String, String> map) {
        String PI = map.get("pi");
        String country_index = map.get("country_index");
        String timestamp = map.get("timestamp");

        // update timestamp
        CommonUtil.Database_UpdateDateProgram(PI, country_index, timestamp);

        //refresh data
        CommonUtil.getDataFromDB();
    }

    /**
     * Downloads program "pi" as type 1. If "card1_hide_pid" is present and non-empty, that program
     * is first deleted with type 1 and an empty pin.
     */
    private void getMemberCard(Map<String, String> map, int countryIndex, String pnsId, String proType, String promptMessage) {
        String pi;
        String ol;

        pi = map.get("pi");
        ol = map.get("ol");

        //delete old program

        if (map.containsKey("card1_hide_pid")
            && (map.get("card1_hide_pid") != null && !map.get("card1_hide_pid").equals(""))) {
            String card1_hide_pid = map.get("card1_hide_pid");

            String amount_spend_for_lifetime = map.get("amount_spend_for_lifetime_rnew");

            CommonUtil.Database_DeleteProgram(1, card1_hide_pid, "");
        }

        downloadTestProgram(countryIndex, pi, 1, ol, pnsId, proType, promptMessage);
    }

    /**
     * Same as getMemberCard without the deletion, with program type 2.
     */
    private void getStoreCard(Map<String, String> map, int countryIndex, String pnsId, String proType, String promptMessage) {
        String pi;
        String ol;
        pi = map.get("pi");
        ol = map.get("ol");
        downloadTestProgram(countryIndex,pi, 2, ol, pnsId, proType, promptMessage);
    }

    /**
     * Same flow with program type 3.
     */
    private void getVoucher(Map<String, String> map, int countryIndex, String pnsId, String proType, String promptMessage) {
        String pi;
        String ol;
        pi = map.get("pi");
        ol = map.get("ol");
        downloadTestProgram(countryIndex, pi, 3, ol, pnsId, proType, promptMessage);
    }

    /**
     * Downloads program type 4. The voucher name is the first word of the prompt's first comma
     * field: for "Gift50 card, 50, 1234", split(",")[0] is "Gift50 card", and split(" ")[0] gives
     * "Gift50". Any exception leaves the name as "".
     */
    private void getGiftVoucher(Map<String, String> map, int countryIndex, String pnsId, String proType, String promptMessage) {
        String pi;
        String ol;
        pi = map.get("pi");
        ol = map.get("ol");

        String voucherName = "";
        try {
            String[] nameAmountPin = promptMessage.split(",");
            String[] namePinPair = nameAmountPin[0].split(" ");
            voucherName = namePinPair[0];
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }

        downloadGiftProgram(countryIndex, pi, 4, ol, pnsId, voucherName, "", proType, promptMessage);
    }

    /**
     * Deletes program type 3 matched by "pi" and by the "serial" value used as pin. Unlike
     * removeGiftVoucherStripe, it does not reload data.
     */
    private void removeGiftVoucher(Map<String, String> map) {
        int type = 3;
        String pi = map.get("pi");
        String pin = map.get("serial");

        CommonUtil.Database_DeleteProgram(type, pi, pin);
    }

    /**
     * Updates the stripes for the "pi"/"serial" pair, then reloads so that in-memory data matches
     * the database.
     */
    private void removeGiftVoucherStripe(Map<String, String> map) {
        String pi;
        String pinCode;

        pi = map.get("pi");
        pinCode = map.get("serial");

        CommonUtil.Database_UpdateVoucherStripes(pi, pinCode);
        CommonUtil.getDataFromDB();
    }

    /**
     * Each non-empty format gives its own pi, ol, pns_id and country_index. Its program type comes
     * from StringUtil.getProgramType on the format's own type key. Every download reports the
     * bundle's proType and prompt, so one bundle can produce several callbacks and status updates.
     */
    private void getBundle(List<String> bundlePrograms, String proType, String promptMessage) {
        if (bundlePrograms != null && bundlePrograms.size() > 0) {
            int countrtIndex;
            String pi;
            String ol;
            String pnsId;
            String programKey;
            int type;
            Map<String, String> map;
            for (String messageFormat : bundlePrograms) {
                // Empty formats are skipped rather than ending the loop, so one blank entry does
                // not stop the rest of the bundle.
                if (messageFormat.equals("")
                    || messageFormat.equalsIgnoreCase(null)
                    || messageFormat.length() == 0
                ) {
                    continue;
                }
                map = StringUtil.getSplitMap(messageFormat);
                programKey = map.get("1stepcard:type");
                pi = map.get("pi");
                ol = map.get("ol");
                pnsId = map.get("pns_id");
                countrtIndex = ConditionalCheckUtils.ParseAsInteger(map.get("country_index"));
                type = StringUtil.getProgramType(programKey);
                downloadTestProgram(
                    countrtIndex,
                    pi,
                    type,
                    ol,
                    pnsId,
                    proType,
                    promptMessage
                );

            }
        }
    }

    /**
     * Identical to getBundle except that it downloads through downloadPaidProgram.
     */
    private void getBundlePaid(List<String> bundlePrograms, String proType, String promptMessage) {
        if (bundlePrograms != null && bundlePrograms.size() > 0) {
            int countrtIndex;
            String pi;
            String ol;
            String pnsId;
            String programKey;
            int type;
            Map<String, String> map;
            for (String messageFormat : bundlePrograms) {
                if (messageFormat.equals("")
                    || messageFormat.equalsIgnoreCase(null)
                    || messageFormat.length() == 0
                ) {
                    continue;
                }

                map = StringUtil.getSplitMap(messageFormat);
                programKey = map.get("1stepcard:type");
                pi = map.get("pi");
                ol = map.get("ol");
                pnsId = map.get("pns_id");
                countrtIndex = ConditionalCheckUtils.ParseAsInteger(map.get("country_index"));
                type = StringUtil.getProgramType(programKey);
                downloadPaidProgram(
                    countrtIndex,
                    pi,
                    type,
                    ol,
                    pnsId,
                    proType,
                    promptMessage
                );
            }
        }
    }

    /**
     * Builds a transaction summary for program "pi" and passes it to the callback in place of the
     * prompt. It runs only when the program exists locally.
     */
    private void memberTransaction(
        Map<String, String> map,
        int countryIndex,
        String pnsId,
        String proType
    ) {
        String PI = map.get("pi");
        String merchantID = "";
        String merchantName = "";
        String memberID = "";
        String progTitle = "";
        String ol = map.get("ol");
        String amountspend = "0.0";
        // The string defaults act as fallbacks for missing keys: 0.0 for spend points, -1 for
        // feedback points, "0" for the transaction id.
        String feedbackpoints = "-1";
        String tid = "0";
        double amountspendcount;
        int queue;
        Double feedbackpointsvalue;
        String timestamp = map.get("timestamp");
        Double.valueOf(0);
        String country_index = map.get("country_index");
        amountspendcount = Double.valueOf(0);
        queue = 0;
        feedbackpointsvalue = -1.0;

        String point = "0.0";
        try {
            // Kept as the raw string and may be null; the Joiner below renders null as "".
            amountspend = map.get("amount_spend_for_lifetime_rnew");
        } catch (NumberFormatException e) {
            amountspend = map.get("amount_spend_for_lifetime_rnew");
        }

        // amountspendcount comes from "fb_points": "12" gives 12.0, and a missing or "none" value
        // keeps "0.0", giving 0.0. Unparseable text also gives 0.0.
        try {
            if (!StringUtil.checkEmptyNullNone(map.get("fb_points"))) {
                point = map.get("fb_points");
            }
            amountspendcount = Double.parseDouble(point);
        } catch (NumberFormatException e) {
            amountspendcount = 0.0;
        }
        // Integer.parseInt throws NumberFormatException on null as well as bad text, so a missing
        // "queue" yields 0.
        try {
            queue = Integer.parseInt(map.get("queue"));
        } catch (NumberFormatException e) {
            queue = 0;
        }
        try {
            if (map.containsKey("transaction_id"))
                tid = map.get("transaction_id");
        } catch (NumberFormatException e) {
            tid = "0";
        }

        // Same pattern as fb_points, but the fallback is -1.0 for missing, "none" or unparseable
        // values.
        try {
            if (!StringUtil.checkEmptyNullNone(map.get("feedback_points"))) {
                feedbackpoints = map.get("feedback_points");
            }
            feedbackpointsvalue = Double.parseDouble(feedbackpoints);
        } catch (NumberFormatException e) {
            feedbackpointsvalue = -1.0;
        }

        Timber.d("Feedback points: %s",feedbackpointsvalue.toString());

        String type = "";
        if (map.containsKey("type")) {
            type = map.get("type");
        }

        // Title, merchant and member fields come from the first stored record for the program, and
        // stay "" if there is none.
        List<Program> programs = CommonUtil.Database_GetProgram(PI);
        if (!programs.isEmpty()) {
            progTitle = programs.get(0).getProgramTitle();
            merchantID = programs.get(0).getMerchantID();
            merchantName = programs.get(0).getMerchantName();
            memberID = programs.get(0).getMemberID();
        }

        if (CommonUtil.Database_CheckProgramExist(PI)) {
            // transaction details passed to the callback as one ",,"-separated string
            String content = Joiner.on(",,").useForNull("").join(
                    PI,
                    progTitle,
                    amountspend,
                    amountspendcount,
                    merchantID,
                    merchantName,
                    memberID,
                    queue,
                    tid,
                    feedbackpointsvalue,
                    country_index,
                    ol,
                    type
            );
            if (callback != null) {
                callback.onSuccess(proType, content);
                updatePnsStatus(countryIndex, pnsId, proType);
            }
        }
    }

    /**
     * Starts a PoketItAction for one program. The same fixed arguments are used by the three
     * download methods, which differ only in the boolean flag (false here). On success it notifies
     * with the command's proType and prompt, then acknowledges using the captured countryIndex and
     * pnsID.
     */
    private void downloadTestProgram(
        final int countryIndex,
        String programId,
        int programType,
        String oneLink,
        final String pnsID,
        final String proType,
        final String message
    ) {
        Timber.d("download program called");
        PoketItAction poketItAction = new PoketItAction(
            2,
            countryIndex,
            2,
            programId,
            programType,
            oneLink,
            10,
            "0",
            pnsID,
            false,
            new PoketItAction.Callback() {
                @Override
                public void onSuccess() {
                    if (callback != null) {
                        callback.onSuccess(proType, message);
                        updatePnsStatus(countryIndex, pnsID, proType);
                    }
                }

                // The parameter shadows the outer message, so the callback receives the error
                // text, not the prompt.
                @Override
                public void onError(String message) {
                    if (callback != null) {
                        callback.onError(message);
                    }
                }

                // Messages the action wants shown are ignored.
                @Override
                public void onShowMessage(String message) {
                }
            }
        );
    }

    /**
     * Same as downloadTestProgram but with the flag set to true; the bundle_paid_programs flow
     * uses it.
     */
    private void downloadPaidProgram(
        final int countryIndex,
        String programId,
        int programType,
        String oneLink,
        String pnsID,
        String proType,
        String message
    ) {
        Timber.d("download program called");
        PoketItAction poketItAction = new PoketItAction(
            2,
            countryIndex,
            2,
            programId,
            programType,
            oneLink,
            10,
            "0",
            pnsID,
            true,
            new PoketItAction.Callback() {
                @Override
                public void onSuccess() {
                    if (callback != null) {
                        callback.onSuccess(proType, message);
                        updatePnsStatus(countryIndex, pnsID, proType);
                    }
                }

                @Override
                public void onError(String message) {
                    if (callback != null) {
                        callback.onError(message);
                    }
                }

                @Override
                public void onShowMessage(String message) {
                }
            }
        );
    }

    /**
     * Builds the same PoketItAction as downloadTestProgram, with the flag false. voucherName and
     * increaseamount are not passed to it.
     */
    private void downloadGiftProgram(
            final int countryIndex,
            String programId,
            int programType,
            String oneLink,
            final String pnsID,
            String voucherName,
            String increaseamount,
            final String proType,
            final String message
    ) {

        PoketItAction poketItAction = new PoketItAction(
            2,
            countryIndex,
            2,
            programId,
            programType,
            oneLink,
            10,
            "0",
            pnsID,
            false,
            new PoketItAction.Callback() {
                @Override
                public void onSuccess() {
                    if (callback != null) {
                        callback.onSuccess(proType, message);
                        updatePnsStatus(countryIndex, pnsID, proType);
                    }
                }

                @Override
                public void onError(String message) {
                    if (callback != null) {
                        callback.onError(message);
                    }
                }

                @Override
                public void onShowMessage(String message) {
                }
            }
        );
    }

    /**
     * Offline, the status is dropped with no retry. Otherwise PushTask mode 1 sends the id, the
     * fixed string "1" and the type. The outcome is only logged and never reaches the callback.
     */
    private void updatePnsStatus(int countryIndex, String pnsID, String proType) {
        if (!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            Timber.d("No internet");
            return;
        }

        PushTask pushTask = new PushTask(1, countryIndex, pnsID, "1", proType,
            new PushTask.Callback() {
                @Override
                public void onSuccess(List<String> response) {

                    Timber.d("Pns status updated...");

                }

                @Override
                public void onError(String message) {

                    Timber.d("Pns status update error... %s", message);
                }
            });
        pushTask.execute(new String[]{"https://push.example/api/newapi/PPNCmdVersion3"});
    }

    /**
     * onSuccess gets the command type and either the prompt text or, for "mpt", the ",,"-joined
     * transaction string. onError gets failure text from PushTask or PoketItAction.
     */
    public interface Callback {
        void onSuccess(String proType, String message);

        void onError(String message);
    }
}
