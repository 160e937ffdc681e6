/*
 * Web pages of the backend stand-in (not the real backend) that the More tab opens in
 * BrowserActivity: about us, refer and earn, privacy, terms and the user guide (GET, the pages
 * seed() keeps in Store.pages) and the consumer's history log (CMAHistoryLogCmd, POST with the
 * consumer's fields), plain HTML.
 */
package backend;

import static backend.Backend.escape;
import static backend.CatalogCommands.page;

import java.util.Map;

final class PageCommands {

    private PageCommands() {
    }

    static void register(Map<String, Backend.Handler> handlers) {
        for (String command : new String[]{"AboutUsCmd", "ReferAndEarnImage", "PrivacyCmd", "TermsCoditionsCmd", "user-guide"}) {
            handlers.put(command, (request, store) -> Backend.html(store.pages.get(command)));
        }
        handlers.put("CMAHistoryLogCmd", PageCommands::history);
    }

    static void seed(Store store) {
        StringBuilder merchants = new StringBuilder();
        for (Store.Merchant merchant : store.merchants) {
            merchants.append("<li>").append(escape(merchant.name + ": " + merchant.info)).append("</li>");
        }
        store.pages.put("AboutUsCmd", page("About us", "<p>One wallet for the member cards, stored-value cards and vouchers"
                + " of the shops you visit. Our merchants:</p><ul>" + merchants + "</ul>"));
        store.pages.put("ReferAndEarnImage", page("Refer and earn", "<img src=\"" + store.putFile("refer-and-earn.png", "image/png",
                Store.png(0xFB8C00)) + "\" alt=\"Refer and earn\"><p>Invite your friends with your mobile number and earn"
                + " rewards when they join.</p>"));
        store.pages.put("PrivacyCmd", page("Privacy policy", "<p>We keep your name, e-mail, mobile number and wallet to run"
                + " the service and share them with a merchant only for the programs you join with it.</p>"));
        store.pages.put("TermsCoditionsCmd", page("Terms and conditions", "<p>Points, cards and vouchers follow the terms of"
                + " the merchant that issues them and cannot be exchanged for cash.</p>"));
        store.pages.put("user-guide", page("User guide", "<ol><li>Find a program under Rewards and add it to your wallet."
                + "</li><li>Show its QR code at the counter.</li><li>Redeem your points for vouchers.</li></ol>"));
    }

    /** The programs consumer_id added to the wallet and the points earned with them. */
    private static Backend.Reply history(Backend.Request request, Store store) {
        Store.Consumer consumer = store.consumer(request.intParam("consumer_id"));
        if (consumer == null) {
            return Backend.html(page("History", "<p>Please sign in to see your history.</p>"));
        }
        StringBuilder rows = new StringBuilder();
        for (Store.WalletEntry entry : store.walletOf(consumer)) {
            rows.append("<li>").append(escape(entry.downloaded + " added " + entry.program.title + " (" + entry.program.merchant.name
                    + ")")).append("</li>");
        }
        for (Store.Transaction transaction : store.transactions) {
            if (transaction.entry.consumer == consumer) {
                rows.append("<li>").append(escape("Earned " + (int) transaction.points + " points with "
                        + transaction.entry.program.title + " at " + transaction.outlet.name)).append("</li>");
            }
        }
        return Backend.html(page("History of " + consumer.name, rows.length() == 0 ? "<p>Nothing yet.</p>" : "<ul>" + rows + "</ul>"));
    }
}
