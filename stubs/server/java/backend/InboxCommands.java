/*
 * Inbox commands of the backend stand-in (not the real backend): a page of the consumer's messages
 * (InboxTask), one message (InboxDetailsAsyncTask; reading it marks it read) and the message's page
 * that InboxDetailActivity shows (showwebview/getwebview/consumer/message/2/version).
 */
package backend;

import static backend.Backend.info;
import static backend.Backend.items;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class InboxCommands {

    private static final String PAGE_URL = "https://backend.example/shop/newapi/showwebview/getwebview/";

    private InboxCommands() {
    }

    static void register(Map<String, Backend.Handler> handlers) {
        handlers.put("InboxListCmdVersion3", InboxCommands::list);
        handlers.put("InboxListDetailsCmdNewVersion4", InboxCommands::detail);
        handlers.put("getwebview", InboxCommands::page);
    }

    /** The consumer's messages, newest first. */
    private static List<Store.Message> messagesOf(Store store, Store.Consumer consumer) {
        List<Store.Message> messages = new ArrayList<>();
        for (Store.Message message : store.messages) {
            if (message.consumer == consumer) {
                messages.add(0, message);
            }
        }
        return messages;
    }

    /**
     * Page page_number of the inbox, thirteen parallel lists as InboxTask makes Inbox of them:
     * merchant id, name and logo, title, message id, date, read (1/0), type, vouchers, valid until,
     * country, sub-type; then the unread count.
     */
    private static Backend.Reply list(Backend.Request request, Store store) {
        List<Store.Message> messages = messagesOf(store, store.consumer(request.intParam("consumer_id")));
        int unread = 0;
        for (Store.Message message : messages) {
            unread += message.read ? 0 : 1;
        }
        List<Object[]> rows = new ArrayList<>();
        for (Store.Message message : CatalogCommands.page(messages, request.intParam("page_number"))) {
            rows.add(new Object[]{message.merchant.id, message.merchant.name, message.merchant.logoUrl, message.title, message.id,
                    message.sent, message.read ? 1 : 0, 1, "none", message.voucher == null ? "none" : message.voucher.expiry,
                    request.intParam("country_index"), 1});
        }
        List<String> fields = new ArrayList<>(Arrays.asList(CatalogCommands.columns(rows, 12)));
        fields.set(8, "none*");
        fields.add(items(unread));
        return info(fields.toArray(new String[0]));
    }

    /**
     * message_id of the consumer, read now: its page, pictures, id, title, text, event status, voucher
     * status, button status, voucher title and picture, brand name and logo.
     */
    private static Backend.Reply detail(Backend.Request request, Store store) {
        Store.Message message = message(store, request.intParam("consumer_id"), request.intParam("message_id"));
        if (message == null) {
            return Backend.text(404, "No such message");
        }
        message.read = true;
        String page = PAGE_URL + message.consumer.id + "/" + message.id + "/2/" + request.param("software_version");
        return info(items(page), "none*", items(message.id), items(message.title), items(message.body), "none*", "none*", "none*",
                items(message.voucher == null ? "none" : message.voucher.title),
                items(message.voucher == null ? "none" : message.voucher.imageUrl), items(message.merchant.name),
                items(message.merchant.logoUrl));
    }

    /** The message's page: .../getwebview/{consumer id}/{message id}/2/{app version}. */
    private static Backend.Reply page(Backend.Request request, Store store) {
        List<String> segments = Arrays.asList(request.path.split("/"));
        int at = segments.indexOf("getwebview");
        Store.Message message = segments.size() > at + 2 && segments.get(at + 1).matches("\\d+") && segments.get(at + 2).matches("\\d+")
                ? message(store, Integer.parseInt(segments.get(at + 1)), Integer.parseInt(segments.get(at + 2))) : null;
        if (message == null) {
            return new Backend.Reply(404, "text/html; charset=UTF-8",
                    CatalogCommands.page("Message", "<p>This message is not available.</p>").getBytes(StandardCharsets.UTF_8));
        }
        String voucher = message.voucher == null ? "" : "<p><b>" + Backend.escape(message.voucher.title) + "</b>, valid until "
                + Backend.escape(message.voucher.expiry) + "</p>";
        return Backend.html(CatalogCommands.page(message.title, "<p>" + Backend.escape(message.merchant.name) + ", "
                + Backend.escape(message.sent) + "</p><p>" + Backend.escape(message.body) + "</p>" + voucher));
    }

    private static Store.Message message(Store store, int consumerId, int messageId) {
        for (Store.Message message : store.messages) {
            if (message.id == messageId && message.consumer.id == consumerId) {
                return message;
            }
        }
        return null;
    }
}
