/*
 * Banner and rewards catalog commands of the backend stand-in (not the real backend): the home
 * tab's banners and the services under them (the app's Retrofit RestService, answered as
 * <info><P1>..</P1>..</info>), the spin-and-win page, the rewards catalog, a program's detail page
 * and the redeem (CmdNewVersion4 with join_method 16). seed() puts banners and the catalog into a
 * new store. Request and reply fields are those of the app's banners/ mappers and rewards/ tasks.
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
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class CatalogCommands {

    static final int PAGE_SIZE = 10;

    private CatalogCommands() {
    }

    static void register(Map<String, Backend.Handler> handlers) {
        handlers.put("GetBannerCmd", CatalogCommands::banners);
        handlers.put("GetServiceCmd", CatalogCommands::services);
        handlers.put("GetServiceDetailCmd", CatalogCommands::serviceDetail);
        handlers.put("spin", CatalogCommands::spinPage);
        handlers.put("RewardCatalogVouchersCmd", CatalogCommands::catalog);
        handlers.put("ViewProgramDetailsCmd", CatalogCommands::programDetails);
        // join_method 16 is the redeem of a voucher; other joins go to the handler registered before.
        Backend.join(handlers, (request, store) -> request.intParam("join_method") == 16, CatalogCommands::redeem);
    }

    /** The catalog offers the rewards of the cards that collect points; the banners of the home tab. */
    static void seed(Store store) {
        for (Store.Program program : store.programs) {
            if (program.type != Store.VOUCHER && program.category != 11) {
                store.catalog.addAll(program.tiers);
            }
        }
        Store.Merchant kopi = store.merchants.get(0), mart = store.merchants.get(1), spa = store.merchants.get(2);
        addBanner(store, "Spin & Win", "SpinWheel", "none", 0xFFB300);
        Store.Banner services = addBanner(store, "Our services", "normal", "none", 0x1E88E5);
        Store.Service howTo = addService(store, services, "Collecting points", 0x42A5F5,
                "Show your member card at the counter and every dollar you spend earns points. Redeem them for vouchers in Rewards.",
                "Sync my wallet");
        howTo.extras = "subbannertype##cms;details##" + howTo.id;
        Store.Program facial = voucherOf(store, spa);
        Store.Service freeFacial = addService(store, services, facial.title, 0xF06292, facial.benefits, "none");
        freeFacial.extras = "subbannertype##voucher;details##" + voucherDetails(facial);
        String deals = store.putFile("deals-" + mart.id + ".html", "text/html; charset=UTF-8", page(mart.name + " deals",
                programLines(store, mart)).getBytes(StandardCharsets.UTF_8));
        addBanner(store, mart.name + " deals", "triggerurl", deals, 0x66BB6A);
        addBanner(store, "Call " + kopi.name, "triggerphone", kopi.outlets.get(0).contact.replace(" ", ""), 0x8D6E63);
        addBanner(store, "Write to " + spa.name, "triggeremail", spa.email, 0xAD1457);
        Store.Program fiveOff = voucherOf(store, mart);
        addBanner(store, fiveOff.title, "voucher", voucherDetails(fiveOff), 0x2E7D32);
    }

    private static Store.Banner addBanner(Store store, String title, String type, String details, int colour) {
        Store.Banner banner = new Store.Banner();
        banner.id = store.nextId();
        banner.title = title;
        banner.description = title;
        banner.comments = "bannertype##" + type + ";details##" + details + ";displaylabel##" + title + ";errormessage##none";
        banner.imageUrl = store.putFile("banner-" + banner.id + ".png", "image/png", Store.png(colour));
        store.banners.add(banner);
        return banner;
    }

    private static Store.Service addService(Store store, Store.Banner banner, String name, int colour, String description,
                                            String buttonText) {
        Store.Service service = new Store.Service();
        service.id = store.nextId();
        service.name = name;
        service.description = description;
        service.buttonText = buttonText;
        service.imageUrl = store.putFile("service-" + service.id + ".png", "image/png", Store.png(colour));
        banner.services.add(service);
        return service;
    }

    /** As BanersFragment and ServiceActivity read it: programID~merchantID~outletID~programName~programType~merchantName. */
    private static String voucherDetails(Store.Program voucher) {
        return voucher.id + "~" + voucher.merchant.id + "~" + voucher.merchant.outlets.get(0).id + "~" + voucher.title + "~"
                + voucher.type + "~" + voucher.merchant.name;
    }

    private static Store.Program voucherOf(Store store, Store.Merchant merchant) {
        for (Store.Program program : store.programs) {
            if (program.merchant == merchant && program.type == Store.VOUCHER) {
                return program;
            }
        }
        return null;
    }

    private static String programLines(Store store, Store.Merchant merchant) {
        StringBuilder lines = new StringBuilder();
        for (Store.Program program : store.programs) {
            if (program.merchant == merchant) {
                lines.append("<h3>").append(Backend.escape(program.title)).append("</h3><p>")
                        .append(Backend.escape(program.benefits)).append("</p>");
            }
        }
        return lines.toString();
    }

    static String page(String title, String bodyHtml) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + Backend.escape(title) + "</title></head><body><h1>"
                + Backend.escape(title) + "</h1>" + bodyHtml + "</body></html>";
    }

    // ---- banners (RestService) ------------------------------------------------------------

    /** P1 true, then the parallel lists: ids, picture URLs, descriptions, titles, comments. */
    private static Backend.Reply banners(Backend.Request request, Store store) {
        List<Object> ids = new ArrayList<>(), urls = new ArrayList<>(), descriptions = new ArrayList<>(),
                titles = new ArrayList<>(), comments = new ArrayList<>();
        for (Store.Banner banner : store.banners) {
            ids.add(banner.id);
            urls.add(banner.imageUrl);
            descriptions.add(banner.description);
            titles.add(banner.title);
            comments.add(banner.comments);
        }
        return upperInfo(stamped(ids.isEmpty() ? "false*" : "true*"), list(ids), list(urls), list(descriptions), list(titles),
                list(comments));
    }

    /** The services under banner_id: ids, picture URLs, names, extras. */
    private static Backend.Reply services(Backend.Request request, Store store) {
        List<Object> ids = new ArrayList<>(), urls = new ArrayList<>(), names = new ArrayList<>(), extras = new ArrayList<>();
        for (Store.Banner banner : store.banners) {
            if (banner.id == request.intParam("banner_id")) {
                for (Store.Service service : banner.services) {
                    ids.add(service.id);
                    urls.add(service.imageUrl);
                    names.add(service.name);
                    extras.add(service.extras);
                }
            }
        }
        return upperInfo(stamped(ids.isEmpty() ? "false*" : "true*"), list(ids), list(urls), list(names), list(extras));
    }

    /** One service: id, picture URL, description, its page's URL, the button's text. */
    private static Backend.Reply serviceDetail(Backend.Request request, Store store) {
        for (Store.Banner banner : store.banners) {
            for (Store.Service service : banner.services) {
                if (service.id == request.intParam("service_id")) {
                    String url = store.putFile("service-" + service.id + ".html", "text/html; charset=UTF-8",
                            page(service.name, "<p>" + Backend.escape(service.description) + "</p>").getBytes(StandardCharsets.UTF_8));
                    return upperInfo(stamped("true*"), items(service.id), items(service.imageUrl), items(service.description),
                            items(url), items(service.buttonText));
                }
            }
        }
        return upperInfo(stamped("false*"), "none*", "none*", "none*", "none*", "none*");
    }

    /** The spin-and-win page of the consumer the path ends with: the wheel's prizes are the catalog's vouchers. */
    private static Backend.Reply spinPage(Backend.Request request, Store store) {
        String[] segments = request.path.split("/");
        Store.Consumer consumer = store.consumer(Integer.parseInt("0" + segments[segments.length - 1].replaceAll("\\D", "")));
        if (consumer == null) {
            return new Backend.Reply(404, "text/html; charset=UTF-8", page("Spin & Win", "<p>Please sign in to play.</p>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder prizes = new StringBuilder("<p>Good luck, " + Backend.escape(consumer.name) + "! The wheel holds:</p><ul>");
        for (Store.RewardTier tier : store.catalog) {
            prizes.append("<li>").append(Backend.escape(tier.voucher.title)).append("</li>");
        }
        return Backend.html(page("Spin & Win", prizes.append("</ul>").toString()));
    }

    /** The reply of the Retrofit models (SimpleXml reads P1, P2, ... by name). */
    private static Backend.Reply upperInfo(String... fields) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><info>");
        for (int i = 0; i < fields.length; i++) {
            xml.append("<P").append(i + 1).append('>').append(Backend.escape(fields[i])).append("</P").append(i + 1).append('>');
        }
        return Backend.xml(xml.append("</info>").toString());
    }

    // ---- rewards catalog ---------------------------------------------------------------------

    /**
     * One page (page_number, from 1) of the catalog of country_index, as BrowseMerchantAsyncTask builds
     * BrowseProgram: program id, type, name, picture, benefits, outlet id and name, distance, original
     * and current price, like count and status, reward (tier) id, merchant id and name, currency,
     * program picture, points.
     */
    private static Backend.Reply catalog(Backend.Request request, Store store) {
        List<Store.RewardTier> offered = new ArrayList<>();
        for (Store.RewardTier tier : store.catalog) {
            if (tier.voucher.countryIndex == request.intParam("country_index")) {
                offered.add(tier);
            }
        }
        List<Object[]> rows = new ArrayList<>();
        for (Store.RewardTier tier : page(offered, request.intParam("page_number"))) {
            Store.Program voucher = tier.voucher;
            Store.Outlet outlet = voucher.merchant.outlets.get(0);
            rows.add(new Object[]{voucher.id, voucher.type, voucher.title, voucher.imageUrl, voucher.benefits, outlet.id,
                    outlet.name, "none", 0, 0, 0, 0, tier.id, voucher.merchant.id, voucher.merchant.name,
                    currency(store, voucher), voucher.imageUrl, tier.points});
        }
        return info(columns(rows, 18));
    }

    /**
     * program_id's page as BrowseMerchantDetailsRewardsAsyncTask hands it to BrowseProgram: expiry,
     * benefits, rewards ("points:name:expiry"), terms, merchant info, outlets (ids, names, buildings,
     * addresses, "latitude:longitude", hours, contacts), pictures, then the merchant's logo, name,
     * category, rating, e-mail, website and gallery.
     */
    private static Backend.Reply programDetails(Backend.Request request, Store store) {
        Store.Program program = store.program(request.intParam("program_id"));
        if (program == null) {
            return Backend.text(404, "No such program");
        }
        List<String> fields = detailFields(program);
        fields.add(items(program.merchant.logoUrl));
        return info(fields.toArray(new String[0]));
    }

    /** The page's fields up to the merchant's website, which both details commands send. */
    static List<String> detailFields(Store.Program program) {
        Store.Merchant merchant = program.merchant;
        List<Object> rewards = new ArrayList<>();
        for (Store.RewardTier tier : program.tiers) {
            rewards.add(sub(tier.points, tier.name, tier.expiry));
        }
        List<Object[]> outlets = new ArrayList<>();
        for (Store.Outlet outlet : merchant.outlets) {
            outlets.add(new Object[]{outlet.id, outlet.name, outlet.building, outlet.address,
                    sub(outlet.latitude, outlet.longitude), outlet.openingHours, outlet.contact});
        }
        List<String> fields = new ArrayList<>(Arrays.asList(items(program.expiry), items(program.benefits), list(rewards),
                items(program.terms), items(merchant.info)));
        fields.addAll(Arrays.asList(columns(outlets, 7)));
        fields.addAll(Arrays.asList(items(program.imageUrl), items(merchant.logoUrl), items(merchant.name),
                items(merchant.subCategory), "none*", items(merchant.email), items(merchant.website)));
        return fields;
    }

    /**
     * Puts a voucher into the consumer's wallet. One of the catalog costs the tier's points on the
     * consumer's card of that tier; without enough of them the reply says so. The consumer's inbox tells
     * of the voucher; the reply is its record (WalletCommands.record).
     */
    private static Backend.Reply redeem(Backend.Request request, Store store) {
        Store.Consumer consumer = store.consumer(request.intParam("consumer_id"));
        Store.Program voucher = store.program(request.intParam("program_id"));
        if (consumer == null || voucher == null || voucher.type != Store.VOUCHER) {
            return refused("This reward is not available.");
        }
        String prompt = voucher.title + " is now in your wallet.";
        for (Store.RewardTier tier : store.catalog) {
            if (tier.voucher == voucher) {
                Store.Program card = cardOf(store, tier);
                Store.WalletEntry points = null;
                for (Store.WalletEntry entry : store.walletOf(consumer)) {
                    points = entry.program == card ? entry : points;
                }
                if (points == null || points.points < tier.points) {
                    return refused("You need " + tier.points + " points on your " + card.title + " card to redeem "
                            + voucher.title + ".");
                }
                points.points -= tier.points;
                prompt += " " + tier.points + " points have been deducted from your " + card.title + " card.";
                break;
            }
        }
        Store.WalletEntry entry = store.addToWallet(consumer, voucher);
        store.addMessage(consumer, voucher.merchant, voucher.title + " is in your wallet", prompt, voucher);
        return WalletCommands.record(store, entry, prompt);
    }

    private static Store.Program cardOf(Store store, Store.RewardTier tier) {
        for (Store.Program program : store.programs) {
            if (program.tiers.contains(tier)) {
                return program;
            }
        }
        return null;
    }

    /** A refused join: status False, the message in p14 (where both tasks read it). */
    private static Backend.Reply refused(String message) {
        String[] fields = new String[23];
        Arrays.fill(fields, "none*");
        fields[0] = stamped("False*");
        fields[13] = items(message);
        return info(fields);
    }

    private static String currency(Store store, Store.Program program) {
        for (Store.Country country : store.countries) {
            if (country.id == program.countryIndex) {
                return country.currency;
            }
        }
        return "none";
    }

    /** Items of page pageNumber (from 1). */
    static <T> List<T> page(List<T> all, int pageNumber) {
        int from = Math.max(0, (pageNumber - 1) * PAGE_SIZE);
        return from >= all.size() ? Collections.<T>emptyList() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    /** Rows of width values as that many parallel list fields ("none*" each when there are no rows). */
    static String[] columns(List<Object[]> rows, int width) {
        String[] fields = new String[width];
        for (int column = 0; column < width; column++) {
            List<Object> values = new ArrayList<>();
            for (Object[] row : rows) {
                values.add(row[column]);
            }
            fields[column] = list(values);
        }
        return fields;
    }
}
