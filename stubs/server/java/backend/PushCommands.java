/*
 * Push message commands of the backend stand-in (not the real backend): PPNCmdVersion3 (PushTask:
 * action 0 hands a device its next message, action 1 confirms one) and the download of a pushed
 * program (CmdNewVersion4 with join_method 10, as NotificationManager's PoketItAction sends it).
 * The messages come from what happens in the store: Store.push and the events beside it.
 */
package backend;

import static backend.Backend.info;
import static backend.Backend.items;
import static backend.Backend.stamped;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class PushCommands {

    private PushCommands() {
    }

    static void register(Map<String, Backend.Handler> handlers) {
        handlers.put("PPNCmdVersion3", PushCommands::poll);
        // join_method 10 downloads a pushed program; other joins go to the handler registered before.
        Backend.join(handlers, (request, store) -> request.intParam("join_method") == 10, PushCommands::download);
    }

    /**
     * Action 0: the device's next unconfirmed message (the one sent least often, then the oldest)
     * with the rest of its bundle: p2 their formats ("key:value;" each), p3 their ids, p4 their
     * prompts; "none" for an empty queue, "Invalid" for a device the consumer has no session on.
     * Action 1: pns_id is confirmed, so it is not sent again.
     */
    private static Backend.Reply poll(Backend.Request request, Store store) {
        Store.Device device = store.device(request.intParam("device_token_id"));
        if (device == null || device.consumer.id != request.intParam("consumer_id")) {
            return info(stamped("0*"), "none*", items("Invalid"), "none*");
        }
        Store.Push next = null;
        for (Store.Push push : store.pushes) {
            if (push.device == device && request.intParam("action") == 1 && String.valueOf(push.id).equals(request.param("pns_id"))) {
                push.acknowledged = true;
                return info(stamped("1*"), items(push.id));
            }
            if (push.device == device && !push.acknowledged && (next == null || push.deliveries < next.deliveries)) {
                next = push;
            }
        }
        if (request.intParam("action") == 1 || next == null) {
            return info(stamped(request.intParam("action") == 1 ? "0*" : "1*"), "none*", "none*", "none*");
        }
        List<Store.Push> batch = new ArrayList<>();
        batch.add(next);
        for (Store.Push part : next.parts) {
            if (!part.acknowledged) {
                batch.add(part);
            }
        }
        List<Object> formats = new ArrayList<>(), ids = new ArrayList<>(), prompts = new ArrayList<>();
        for (Store.Push push : batch) {
            push.deliveries++;
            StringBuilder format = new StringBuilder();
            for (Map.Entry<String, String> key : push.keys.entrySet()) {
                format.append(key.getKey()).append(':').append(key.getValue()).append(';');
            }
            formats.add(format.append("pns_id:").append(push.id).append(';'));
            ids.add(push.id);
            prompts.add(push.prompt);
        }
        // The app confirms no news-only message, so it is sent once.
        next.acknowledged = next.type.equals("newsonly");
        return info(stamped("1*"), items(formats.toArray()), items(ids.toArray()), items(prompts.toArray()));
    }

    /** Join 10: the pushed program (program_id) as the consumer's latest wallet entry of it, in the wallet's record. */
    private static Backend.Reply download(Backend.Request request, Store store) {
        Store.WalletEntry latest = null;
        for (Store.WalletEntry entry : store.walletOf(store.consumer(request.intParam("consumer_id")))) {
            if (entry.program.id == request.intParam("program_id")) {
                latest = entry;
            }
        }
        return latest == null ? Backend.text(404, "This program is not in your wallet.") : WalletCommands.record(store, latest, "none");
    }
}
