/*
 * Wallet action commands of the backend stand-in (not the real backend): a program's detail page,
 * joining with a one-time password, the payment page (billing: it answers unpaid), a transaction's
 * Facebook post and feedback, redeeming a voucher (by code or scanned), sending a voucher to a
 * friend, and receipts (upload and history). Request and reply fields are those of the app's tasks
 * in utilities/task and of maintools.PaymentBrowserActivity.
 */
package backend;

import static backend.Backend.info;
import static backend.Backend.items;
import static backend.Backend.list;
import static backend.Backend.stamped;
import static backend.Backend.sub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class ActionCommands {

    private static final Random RANDOM = new Random();

    private ActionCommands() {
    }

    static void register(Map<String, Backend.Handler> handlers) {
        handlers.put("ViewProgramDetailsCmdNewVersion5", ActionCommands::programDetails);
        handlers.put("CMAOtpVerificationCmdStep1", ActionCommands::sendJoinOtp);
        handlers.put("CMAOtpVerificationCmdStep2", ActionCommands::checkJoinOtp);
        // A join (join_method 16) of a program that asks for a one-time password needs one checked
        // first; a card joins here; everything else goes to the join handler registered before.
        Backend.join(handlers, (request, store) -> request.intParam("join_method") == 16
                && request.intParam("action_event") != Store.VOUCHER, ActionCommands::joinCard);
        Backend.join(handlers, ActionCommands::otpMissing, (request, store)
                -> WalletCommands.joinRefused("Please confirm with the one-time password sent to your phone first."));
        handlers.put("onlinePayment", ActionCommands::payment);
        handlers.put("TransactionFBPostStatusCmd", ActionCommands::facebookPost);
        handlers.put("TransactionFeedbackCmd", ActionCommands::feedback);
        handlers.put("RedeemVoucherThroughCMACmd", ActionCommands::redeem);
        handlers.put("RedeemVoucherEncQRCmd", ActionCommands::redeem);
        handlers.put("GiftProgramCmd", ActionCommands::gift);
        handlers.put("SROUploadScanningReceiptCmd", ActionCommands::uploadReceipt);
        handlers.put("SROReceiptHistoryCmd", ActionCommands::receiptHistory);
    }

    /**
     * program_id's page as BrowseMerchantDetailsAsyncTask hands its 25 fields to BrowseProgram:
     * expiry; benefits; rewards ("points:name:expiry"); terms; merchant info; outlets (ids, names,
     * buildings, addresses, "latitude:longitude", hours, contacts); pictures; the merchant's logo,
     * name, category, rating, e-mail, website and gallery; website, Facebook and Instagram links;
     * the pictures' "title:show title" and show-logo flags.
     */
    private static Backend.Reply programDetails(Backend.Request request, Store store) {
        Store.Program program = store.program(request.intParam("program_id"));
        if (program == null) {
            return Backend.text(404, "No such program");
        }
        List<String> fields = CatalogCommands.detailFields(program);
        fields.addAll(Arrays.asList("none*", items(program.merchant.website), "none*", "none*",
                items(sub(program.title, 1)), items(1)));
        return info(fields.toArray(new String[0]));
    }

    // ---- joining with a one-time password ----------------------------------------------------

    /**
     * Step 1 (OtpVerificationTask): p1 "1" when the program asks for a one-time password, "0" when
     * not; p2 "1" with the reason in p3 when the join is refused; else the password (the app checks
     * what is typed against it), the transaction id and the phone it went to (p4, p5, p8).
     */
    private static Backend.Reply sendJoinOtp(Backend.Request request, Store store) {
        Store.Consumer consumer = store.consumer(request.intParam("consumer_id"));
        Store.Program program = store.program(request.intParam("program_id"));
        String refusal = consumer == null ? "Please sign in again."
                : program == null ? "This program is no longer available."
                : program.type != Store.VOUCHER && entry(store, consumer, program.id, null) != null
                ? program.title + " is already in your wallet."
                : program.joinByOtp && consumer.phone.isEmpty() ? "Please add your mobile number to your profile first." : null;
        if (refusal != null) {
            return info(stamped("1*"), "1*", items(refusal), "none*", "none*", "none*", "none*", "none*");
        }
        if (!program.joinByOtp) {
            return info(stamped("0*"), "0*", "none*", "none*", "none*", "none*", "none*", "none*");
        }
        Store.JoinOtp otp = new Store.JoinOtp();
        otp.id = store.nextId();
        otp.consumer = consumer;
        otp.program = program;
        otp.code = String.format("%04d", RANDOM.nextInt(10000));
        store.joinOtps.add(otp);
        String phone = "+" + consumer.phone.replace(",", " ");
        return info(stamped("1*"), "0*", items("A one-time password has been sent to " + phone + "."), items(otp.code),
                items(otp.id), "none*", "none*", items(phone));
    }

    /** Step 2 (SendOtpTask): vcode must be the password of transaction trans_id for this consumer and program. */
    private static Backend.Reply checkJoinOtp(Backend.Request request, Store store) {
        for (Store.JoinOtp otp : store.joinOtps) {
            if (String.valueOf(otp.id).equals(request.param("trans_id")) && otp.consumer.id == request.intParam("consumer_id")
                    && otp.program.id == request.intParam("program_id") && otp.code.equals(request.param("vcode").trim())) {
                otp.verified = true;
                return info(stamped("1*"), items("Your one-time password is confirmed."));
            }
        }
        return info(stamped("0*"), items("The one-time password is incorrect."));
    }

    /** A join_method 16 of a program that asks for a password, with none confirmed; a confirmed one is used up. */
    private static boolean otpMissing(Backend.Request request, Store store) {
        Store.Program program = store.program(request.intParam("program_id"));
        if (request.intParam("join_method") != 16 || program == null || !program.joinByOtp) {
            return false;
        }
        for (Store.JoinOtp otp : store.joinOtps) {
            if (otp.verified && otp.program == program && otp.consumer.id == request.intParam("consumer_id")) {
                store.joinOtps.remove(otp);
                return false;
            }
        }
        return true;
    }

    /** A card (action_event 1 or 2) joined with join_method 16 goes into the consumer's wallet once; the reply is its record. */
    private static Backend.Reply joinCard(Backend.Request request, Store store) {
        Store.Consumer consumer = store.consumer(request.intParam("consumer_id"));
        Store.Program program = store.program(request.intParam("program_id"));
        if (consumer == null || program == null || program.type == Store.VOUCHER) {
            return WalletCommands.joinRefused("This program is not available.");
        }
        Store.WalletEntry entry = entry(store, consumer, program.id, null);
        return WalletCommands.record(store, entry != null ? entry : store.addToWallet(consumer, program), "none");
    }

    // ---- payment -----------------------------------------------------------------------------

    /** The payment page of a cart. Billing: the stand-in takes no payment, so the order stays unpaid and nothing joins the wallet. */
    private static Backend.Reply payment(Backend.Request request, Store store) {
        Store.Program program = store.program(request.intParam("program_id"));
        String order = program == null ? "This program is no longer available."
                : request.intParam("quantity") + " x " + program.title + " from " + program.merchant.name + " at "
                + request.param("price") + " each.";
        return Backend.html(CatalogCommands.page("Payment not completed", "<p>" + Backend.escape(order)
                + "</p><p>Your order is unpaid: no payment was taken and nothing was added to your wallet.</p>"));
    }

    // ---- transactions ------------------------------------------------------------------------

    /** The consumer shared a transaction on Facebook: its bonus points (once) go to the card. */
    private static Backend.Reply facebookPost(Backend.Request request, Store store) {
        for (int i = store.transactions.size() - 1; i >= 0; i--) {
            Store.Transaction transaction = store.transactions.get(i);
            if (isOf(transaction, request) && !transaction.fbPosted) {
                transaction.fbPosted = true;
                transaction.entry.points += (int) transaction.fbPoints;
                return info(stamped("1*"), items("Thank you for sharing! " + points(transaction.fbPoints)
                        + " bonus points have been added to your card."));
            }
        }
        return info(stamped("0*"), items("This transaction has already been shared."));
    }

    /** A rating (1 to 4) and comment of transaction_id, once; its feedback points go to the card. */
    private static Backend.Reply feedback(Backend.Request request, Store store) {
        for (Store.Transaction transaction : store.transactions) {
            if (String.valueOf(transaction.id).equals(request.param("transaction_id")) && isOf(transaction, request)) {
                if (transaction.rating != 0) {
                    return info(stamped("0*"), items("You have already rated this transaction."));
                }
                transaction.rating = request.intParam("rating");
                transaction.comment = request.param("comments");
                transaction.entry.points += (int) transaction.feedbackPoints;
                return info(stamped("1*"), items(transaction.feedbackPoints > 0 ? "Thank you for your feedback! "
                        + points(transaction.feedbackPoints) + " points have been added to your card." : "Thank you for your feedback!"));
            }
        }
        return info(stamped("0*"), items("This transaction was not found."));
    }

    private static boolean isOf(Store.Transaction transaction, Backend.Request request) {
        return transaction.entry.consumer.id == request.intParam("consumer_id")
                && transaction.entry.program.id == request.intParam("program_id");
    }

    private static String points(double points) {
        return points == Math.rint(points) ? String.valueOf((long) points) : String.valueOf(points);
    }

    // ---- redeeming a voucher -----------------------------------------------------------------

    /**
     * The consumer's voucher (program_id, serial_no) is redeemed with redemption_code, which an outlet
     * of its merchant gives (typed in or scanned): p1 status, p2 message, p3 outlet and time.
     */
    private static Backend.Reply redeem(Backend.Request request, Store store) {
        Store.Consumer consumer = store.consumer(request.intParam("consumer_id"));
        Store.WalletEntry entry = consumer == null ? null
                : entry(store, consumer, request.intParam("program_id"), request.param("serial_no"));
        if (entry == null) {
            return info(stamped("0*"), items("This voucher is not in your wallet."), "none*");
        }
        if (!entry.redeemed.isEmpty()) {
            return info(stamped("0*"), items("This voucher was already redeemed (" + entry.redeemed + ")."), "none*");
        }
        for (Store.Outlet outlet : entry.program.merchant.outlets) {
            if (outlet.redemptionCode.equals(request.param("redemption_code").trim())) {
                String time = Backend.serverTime();
                entry.redeemed = outlet.name + ", " + time;
                return info(stamped("1*"), items(entry.program.title + " has been redeemed at " + outlet.name + "."),
                        items(outlet.name, time));
            }
        }
        return info(stamped("0*"), items("The redemption code is incorrect."), "none*");
    }

    // ---- sending a voucher to a friend -------------------------------------------------------

    /**
     * action_event 53 asks whether the voucher (program_id, voucher_no) can be sent; 66 sends it to
     * receiver_mobile_no ("65,91234567"), a member: the friend gets the voucher (and a message on each
     * phone), the sender's copy its gift stripe. p1 status, p2 message.
     */
    private static Backend.Reply gift(Backend.Request request, Store store) {
        Store.Consumer consumer = store.consumer(request.intParam("consumer_id"));
        Store.WalletEntry entry = consumer == null ? null
                : entry(store, consumer, request.intParam("program_id"), request.param("voucher_no"));
        String refusal = entry == null || entry.program.type != Store.VOUCHER ? "This voucher is not in your wallet."
                : entry.giftStripe ? "This voucher has already been sent to a friend."
                : !entry.redeemed.isEmpty() ? "This voucher has already been redeemed." : null;
        if (refusal != null) {
            return info(stamped("0*"), items(refusal));
        }
        if (request.intParam("action_event") != 66) {
            return info(stamped("1*"), items("You can send " + entry.program.title + " to a friend."));
        }
        Store.Consumer friend = store.consumerByPhone(request.param("receiver_mobile_no"));
        if (friend == null || friend == consumer) {
            return info(stamped("0*"), items(friend == null ? "No member has the number +"
                    + request.param("receiver_mobile_no").replace(",", " ") + " yet. Invite your friend to join first."
                    : "Please send the voucher to a friend, not to yourself."));
        }
        store.pushPrograms(friend, request.param("sender_first_name") + " has sent you " + entry.program.title + ": "
                + request.param("sender_message"), entry.program);
        entry.giftStripe = true;
        return info(stamped("1*"), items(entry.program.title + " has been sent to " + friend.name + "."));
    }

    // ---- receipts ----------------------------------------------------------------------------

    /**
     * Multipart: the photo (scanning_photo) and the receipt's outlet, number, total and date for a
     * card; it waits (processing) for the merchant. A receipt number is taken once per merchant.
     * p1 status, p2 receipt id, p3 message.
     */
    private static Backend.Reply uploadReceipt(Backend.Request request, Store store) {
        Store.Consumer consumer = store.consumer(request.intParam("consumer_id"));
        Store.Program program = store.program(request.intParam("program_id"));
        byte[] photo = request.files.get("scanning_photo");
        if (consumer == null || program == null || photo == null || photo.length == 0) {
            return info(stamped("0*"), "none*", items("The receipt could not be submitted. Please try again."));
        }
        String number = request.param("receipt_no").trim();
        for (Store.Receipt other : store.receipts) {
            if (other.program.merchant == program.merchant && other.number.equalsIgnoreCase(number)) {
                return info(stamped("0*"), "none*", items("Receipt " + number + " has already been submitted."));
            }
        }
        Store.Receipt receipt = new Store.Receipt();
        receipt.id = store.nextId();
        receipt.consumer = consumer;
        receipt.program = program;
        for (Store.Outlet outlet : program.merchant.outlets) {
            receipt.outlet = String.valueOf(outlet.id).equals(request.param("outlet_id")) ? outlet : receipt.outlet;
        }
        receipt.uploadMode = request.intParam("upload_mode");
        receipt.number = number;
        receipt.total = request.param("amount").trim();
        receipt.date = request.param("receipt_date");
        receipt.submitted = new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date());
        receipt.imageUrl = store.putFile("receipt-" + receipt.id + ".jpg", "image/jpeg", photo);
        store.receipts.add(receipt);
        return info(stamped("1*"), items(receipt.id), items("Thank you! Your receipt is being processed."));
    }

    /**
     * action_event 1: page history_page of the consumer's receipts for program_id, newest first
     * (outlets, statuses, points, dates, numbers, ids); 2, 3, 4: receipt_id as declined, processing
     * or successful; 5: report_contents as a mistake in receipt_id.
     */
    private static Backend.Reply receiptHistory(Backend.Request request, Store store) {
        int event = request.intParam("action_event");
        if (event == 1) {
            List<Object[]> rows = new ArrayList<>();
            List<Store.Receipt> receipts = new ArrayList<>(store.receipts);
            java.util.Collections.reverse(receipts);
            receipts.removeIf(receipt -> receipt.consumer.id != request.intParam("consumer_id")
                    || receipt.program.id != request.intParam("program_id"));
            for (Store.Receipt receipt : CatalogCommands.page(receipts, request.intParam("history_page"))) {
                rows.add(new Object[]{outletName(receipt), receipt.status, receipt.points, receipt.date, receipt.number, receipt.id});
            }
            String[] fields = CatalogCommands.columns(rows, 6);
            fields[0] = stamped(fields[0]);
            return info(fields);
        }
        Store.Receipt receipt = null;
        for (Store.Receipt each : store.receipts) {
            receipt = String.valueOf(each.id).equals(request.param("receipt_id"))
                    && each.consumer.id == request.intParam("consumer_id") ? each : receipt;
        }
        if (receipt == null) {
            return info(stamped("0*"), items("This receipt was not found."), "none*", "none*", "none*", "none*", "none*",
                    "none*", "none*");
        }
        switch (event) {
            case 2:
                return info(stamped(items(receipt.submitted)), items(outletName(receipt)), items(receipt.decided),
                        items(receipt.date), items(receipt.number), items(receipt.reason), items(receipt.imageUrl));
            case 3:
                return info(stamped(items(receipt.submitted)), items(outletName(receipt)), items(receipt.date),
                        items(receipt.number), items("The merchant is checking your receipt."));
            case 4:
                return info(stamped(items(receipt.submitted)), items(outletName(receipt)), items(receipt.decided),
                        items(receipt.date), items(receipt.number), items(receipt.total), items(receipt.points),
                        items(receipt.decided), items(receipt.imageUrl));
            default:
                receipt.report = request.param("report_contents");
                return info(stamped("1*"), items("Thank you, " + receipt.program.merchant.name + " will look into your report."));
        }
    }

    private static String outletName(Store.Receipt receipt) {
        return receipt.outlet == null ? receipt.program.merchant.name : receipt.outlet.name;
    }

    /** The consumer's entry of programId; memberOrSerial (when given) is its member id or serial number. */
    private static Store.WalletEntry entry(Store store, Store.Consumer consumer, int programId, String memberOrSerial) {
        for (Store.WalletEntry entry : store.walletOf(consumer)) {
            if (entry.program.id == programId && (memberOrSerial == null || String.valueOf(entry.serial).equals(memberOrSerial.trim()))) {
                return entry;
            }
        }
        return null;
    }
}
