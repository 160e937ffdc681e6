/*
 * Wallet commands of the backend stand-in (not the real backend): the wallet sync (action 77 lists
 * the consumer's wallet, action 88 gives one program of it), the voucher pictures and texts
 * (GetVoucherDetailsCMD, JSON), a card's points or visits, a stored-value card's balance, the
 * points-expiry rows, a merchant's brand details, the purge of a program and the redeem of a card's
 * reward tier for its points (CmdNewVersion4 with join_method 13). Request and reply fields are those
 * of the app's tasks in utilities/task and WalletVoucherFragment.
 */
package backend;

import static backend.Backend.info;
import static backend.Backend.items;
import static backend.Backend.list;
import static backend.Backend.stamped;
import static backend.Backend.sub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

final class WalletCommands {

    private WalletCommands() {
    }

    static void register(Map<String, Backend.Handler> handlers) {
        handlers.put("CMAWalletSyncNewLayoutVersion1", WalletCommands::sync);
        handlers.put("GetVoucherDetailsCMD", WalletCommands::voucherDetails);
        handlers.put("MemberCardPointsVisitsCmdVersion5", WalletCommands::pointsVisits);
        handlers.put("StoreCardBalancePointsCmd", WalletCommands::balance);
        handlers.put("MemberCardPointsExpiryCmd", WalletCommands::pointsExpiry);
        handlers.put("MerchantBrandDetailCmdNewVersion1", WalletCommands::merchantBrand);
        handlers.put("CMAPurgeProgramCmd", WalletCommands::purge);
        // join_method 13 redeems a card's reward tier; other joins go to the handler registered before.
        Backend.join(handlers, (request, store) -> request.intParam("join_method") == 13, WalletCommands::redeemTier);
    }

    /**
     * Action 77: seven parallel lists of the consumer's wallet (program ids, merchant ids, member ids
     * or serials, entry ids, country indexes, gift stripes, types rm/rs/rv), all empty for an empty
     * wallet. Action 88: the one entry that database_id names, as the program record.
     */
    private static Backend.Reply sync(Backend.Request request, Store store) {
        Store.Consumer consumer = store.consumer(request.intParam("consumer_id"));
        if (request.intParam("action") == 88) {
            Store.WalletEntry entry = store.walletEntry(request.intParam("database_id"));
            if (entry == null || entry.consumer != consumer || entry.program.id != request.intParam("program_id")
                    || !String.valueOf(entry.serial).equals(request.param("voucher_no"))
                    || entry.program.countryIndex != request.intParam("country_index")) {
                return info(stamped("False*"), items("This program is no longer in your wallet."));
            }
            return record(store, entry, "none");
        }
        List<List<Object>> columns = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            columns.add(new ArrayList<>());
        }
        for (Store.WalletEntry entry : store.walletOf(consumer)) {
            Object[] row = {entry.program.id, entry.program.merchant.id, entry.serial, entry.id, entry.program.countryIndex,
                    entry.giftStripe ? 1 : 0, type(entry.program)};
            for (int i = 0; i < 7; i++) {
                columns.get(i).add(row[i]);
            }
        }
        String[] fields = new String[7];
        for (int i = 0; i < 7; i++) {
            fields[i] = items(columns.get(i).toArray());
        }
        return info(fields);
    }

    /** JSON: the consumer's vouchers with picture, and title, benefits and terms in Base64. */
    private static Backend.Reply voucherDetails(Backend.Request request, Store store) {
        Store.Consumer consumer = store.consumer(request.intParam("consumer_id"));
        StringBuilder data = new StringBuilder();
        for (Store.WalletEntry entry : store.walletOf(consumer)) {
            Store.Program program = entry.program;
            if (program.type == Store.VOUCHER) {
                data.append(data.length() == 0 ? "" : ",").append("{\"program_id\":").append(Backend.quote(program.id))
                        .append(",\"img_url\":").append(Backend.quote(program.imageUrl))
                        .append(",\"description\":").append(Backend.quote(base64(program.benefits)))
                        .append(",\"terms\":").append(Backend.quote(base64(program.terms)))
                        .append(",\"program_title\":").append(Backend.quote(base64(program.title))).append('}');
            }
        }
        String json = "{\"status\":" + Backend.quote(consumer != null) + ",\"data\":[" + data + "]}";
        return new Backend.Reply(200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Eleven fields: status; currency; "points;2"; visits; (unused) x2; "1" when points expire;
     * "showButton:label" for the expiry sheet; criteria; points of the next reward; the way to it.
     */
    private static Backend.Reply pointsVisits(Backend.Request request, Store store) {
        Store.WalletEntry entry = card(request, store);
        if (entry == null) {
            return refused(11);
        }
        Store.RewardTier next = nextTier(entry);
        boolean expiring = !entry.expiring.isEmpty();
        return info(stamped("true*"), items(currency(store, entry.program)), items(entry.points + ";2"), items(entry.visits),
                "none*", "none*", items(expiring ? 1 : 0), items(expiring ? "showButton:Points expiry" : "none"), "none*",
                items(next == null ? entry.points : next.points), items(next == null ? "" : toNext(entry, next)));
    }

    /** Seven fields: status; currency; balance; points; (unused) x2; barcode (none here). */
    private static Backend.Reply balance(Backend.Request request, Store store) {
        Store.WalletEntry entry = card(request, store);
        if (entry == null) {
            return refused(6);
        }
        return info(stamped("true*"), items(currency(store, entry.program)), items(String.format("%.2f", entry.balance)),
                items(entry.points), "none*", "none*", "none*");
    }

    /** Status; the expiry rows, one "N points expire on date" each. */
    private static Backend.Reply pointsExpiry(Backend.Request request, Store store) {
        Store.WalletEntry entry = card(request, store);
        if (entry == null) {
            return refused(2);
        }
        List<String> rows = new ArrayList<>();
        for (Map.Entry<String, Integer> row : entry.expiring.entrySet()) {
            rows.add(row.getValue() + " points expire on " + row.getKey());
        }
        return info(stamped("true*"), list(rows));
    }

    /**
     * Eleven fields: name; info; sub-category; (unused) x2; logo; gallery (the pictures of its
     * programs); website; Facebook page; Instagram page; outlet addresses.
     */
    private static Backend.Reply merchantBrand(Backend.Request request, Store store) {
        Store.Merchant merchant = store.merchant(request.intParam("merchant_id"));
        if (merchant == null) {
            return info();
        }
        List<String> gallery = new ArrayList<>();
        for (Store.Program program : store.programs) {
            if (program.merchant == merchant) {
                gallery.add(program.imageUrl);
            }
        }
        List<String> addresses = new ArrayList<>();
        for (Store.Outlet outlet : merchant.outlets) {
            addresses.add(outlet.address);
        }
        return info(stamped(items(merchant.name)), items(merchant.info), items(merchant.subCategory), "none*", "none*",
                items(merchant.logoUrl), list(gallery), items(merchant.website), "none*", "none*", list(addresses));
    }

    /** Takes the program (by member id or serial) out of the consumer's wallet; purge_mode 1 delete, 3 redeemed. */
    private static Backend.Reply purge(Backend.Request request, Store store) {
        Store.Consumer consumer = store.consumer(request.intParam("consumer_id"));
        for (Store.WalletEntry entry : store.walletOf(consumer)) {
            if (entry.program.id == request.intParam("program_id")
                    && String.valueOf(entry.serial).equals(request.param("member_idorserial_no"))) {
                store.wallet.remove(entry);
                return info(stamped("true*"), items(entry.program.title + " has been removed from your wallet."));
            }
        }
        return info(stamped("false*"), items("This program is not in your wallet."));
    }

    /**
     * Join 13: the card (member_id) pays the tier's (tier_id) points for its voucher (program_id),
     * which goes into the wallet; the reply is the voucher's record, or a refusal with its note.
     */
    private static Backend.Reply redeemTier(Backend.Request request, Store store) {
        Store.Consumer consumer = store.consumer(request.intParam("consumer_id"));
        for (Store.WalletEntry card : store.walletOf(consumer)) {
            for (Store.RewardTier tier : card.program.tiers) {
                if (String.valueOf(card.serial).equals(request.param("member_id")) && tier.id == request.intParam("tier_id")
                        && tier.voucher.id == request.intParam("program_id")) {
                    if (card.points < tier.points) {
                        return joinRefused("You need " + tier.points + " points for " + tier.name + ".");
                    }
                    card.points -= tier.points;
                    return record(store, store.addToWallet(consumer, tier.voucher), "none");
                }
            }
        }
        return joinRefused("This reward is not available.");
    }

    /**
     * A wallet entry as AutosyncAsyncTask, DownloadProgramTask and PoketItAsyncTask read it. Both
     * kinds start: status; merchant name, id, e-mail, website; logo, show-logo flag; category,
     * sub-category; picture; text colour; program id, country, SRO settings; expiry; title,
     * show-title flag; "category:points". A card (25) goes on: way to the next reward; terms;
     * benefits; tier points; tier names; "tier:voucher program:country"; the message; six outlet
     * columns; "member id:serial"; bundles. A voucher (23): terms; benefits; description; the
     * message; six outlet columns; serial; bundles; manual quantity.
     */
    static Backend.Reply record(Store store, Store.WalletEntry entry, String prompt) {
        Store.Program program = entry.program;
        Store.Merchant merchant = program.merchant;
        boolean voucher = program.type == Store.VOUCHER;
        List<String> fields = new ArrayList<>(Arrays.asList(stamped("True*"),
                items(merchant.name, merchant.id, merchant.email, merchant.website), items(merchant.logoUrl, 1),
                items(merchant.category, merchant.subCategory), items(program.imageUrl), items(program.textColor),
                items(program.id, program.countryIndex, program.sroSettings), items(program.expiry), items(program.title, 1),
                items(sub(program.category, program.category == 11 ? entry.visits : entry.points))));
        if (voucher) {
            fields.addAll(Arrays.asList(items(program.terms), items(program.benefits), items(program.benefits), items(prompt)));
        } else {
            Store.RewardTier next = nextTier(entry);
            List<Object> points = new ArrayList<>(), names = new ArrayList<>(), ids = new ArrayList<>();
            for (Store.RewardTier tier : program.tiers) {
                points.add(tier.points);
                names.add(tier.name);
                ids.add(sub(tier.id, tier.voucher.id, program.countryIndex));
            }
            fields.addAll(Arrays.asList(items(next == null ? "none" : toNext(entry, next)), items(program.terms),
                    items(program.benefits), list(points), list(names), list(ids), items(prompt)));
        }
        List<List<Object>> outlets = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            outlets.add(new ArrayList<>());
        }
        for (Store.Outlet outlet : merchant.outlets) {
            Object[] row = {sub(outlet.name, outlet.id), sub(outlet.latitude, outlet.longitude), outlet.contact, outlet.address,
                    outlet.building, outlet.openingHours};
            for (int i = 0; i < 6; i++) {
                outlets.get(i).add(row[i]);
            }
        }
        for (List<Object> column : outlets) {
            fields.add(list(column));
        }
        fields.addAll(voucher ? Arrays.asList(items(entry.serial), "none*", "0*")
                : Arrays.asList(items(sub(entry.serial, entry.serial)), "none*"));
        return info(fields.toArray(new String[0]));
    }

    /** The consumer's card that program_id and member_id name. */
    private static Store.WalletEntry card(Backend.Request request, Store store) {
        for (Store.WalletEntry entry : store.walletOf(store.consumer(request.intParam("consumer_id")))) {
            if (entry.program.id == request.intParam("program_id") && String.valueOf(entry.serial).equals(request.param("member_id"))) {
                return entry;
            }
        }
        return null;
    }

    /** The cheapest reward the card cannot pay for yet, or null. */
    private static Store.RewardTier nextTier(Store.WalletEntry entry) {
        Store.RewardTier next = null;
        for (Store.RewardTier tier : entry.program.tiers) {
            if (tier.points > (entry.program.category == 11 ? entry.visits : entry.points) && (next == null || tier.points < next.points)) {
                next = tier;
            }
        }
        return next;
    }

    private static String toNext(Store.WalletEntry entry, Store.RewardTier next) {
        boolean visits = entry.program.category == 11;
        return (next.points - (visits ? entry.visits : entry.points)) + (visits ? " more visits to " : " more points to ") + next.name;
    }

    private static String type(Store.Program program) {
        return program.type == Store.VOUCHER ? "rv" : program.type == Store.STORED_VALUE_CARD ? "rs" : "rm";
    }

    private static String currency(Store store, Store.Program program) {
        for (Store.Country country : store.countries) {
            if (country.id == program.countryIndex) {
                return country.currency;
            }
        }
        return "none";
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** A failed look-up: status false, then "none" in each of the other fields. */
    private static Backend.Reply refused(int count) {
        String[] fields = new String[count];
        Arrays.fill(fields, "none*");
        fields[0] = stamped("false*");
        return info(fields);
    }

    /** A refused join: status False, the note in p14 (where the join tasks read it). */
    static Backend.Reply joinRefused(String message) {
        String[] fields = new String[25];
        Arrays.fill(fields, "none*");
        fields[0] = stamped("False*");
        fields[13] = items(message);
        return info(fields);
    }
}
