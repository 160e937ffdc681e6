/*
 * In-memory data of the backend stand-in (not the real backend): a fresh one per Backend.start(),
 * seeded with countries, a few merchants with outlets and their programs (member cards, a
 * stored-value card and the vouchers their reward tiers give); everything else comes from requests.
 * Fields are public so that handlers and tests read them directly.
 */
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public final class Store {

    /** Where the stand-in serves the files it keeps (uploads, seeded images). */
    public static final String FILES_URL = "https://loyalty.example/app/files/";

    public static final int MEMBER_CARD = 1, STORED_VALUE_CARD = 2, VOUCHER = 3;

    public static final class Country {
        public int id;
        public String name, dialCode, shortCode, currency;
    }

    public static final class Merchant {
        public int id;
        public String name, category, subCategory, email, website, logoUrl, info;
        public final List<Outlet> outlets = new ArrayList<>();
    }

    /** redemptionCode: what the outlet's staff key in (or show as a QR) to redeem a voucher. */
    public static final class Outlet {
        public int id;
        public String name, building, address, contact, openingHours, redemptionCode;
        public double latitude, longitude;
    }

    /** type: MEMBER_CARD, STORED_VALUE_CARD or VOUCHER; category as the app reads it (5 balance, 6 points, 11 visits, 4 plain); textColor as "R:rG:gB:b". */
    public static final class Program {
        public int id, type, category, countryIndex;
        public Merchant merchant;
        public String title, benefits, terms, expiry, imageUrl, textColor, sroSettings;
        /** Joining asks for a one-time password sent to the consumer's phone. */
        public boolean joinByOtp;
        public final List<RewardTier> tiers = new ArrayList<>();
    }

    /** A reward of a card: the voucher program it gives for its points (or visits). */
    public static final class RewardTier {
        public int id, points;
        public String name, description, expiry;
        public Program voucher;
    }

    public static final class Consumer {
        public int id;
        public String email = "", password = "", name = "", gender = "", dateOfBirth = "", phone = "", photoUrl = "";
        public String facebookId = "";
        public boolean phoneVerified;
    }

    /** A phone the consumer signed in on; its id is the app's DEVICE_TOKEN_ID. */
    public static final class Device {
        public int id;
        public Consumer consumer;
        public String token, imei, model;
        public boolean signedIn;
    }

    /** A user of the Facebook sign-in service, known by the access token the app holds. */
    public static final class FacebookUser {
        public String accessToken, id, name, email, gender, birthday;
    }

    /**
     * A program in a consumer's wallet. serial: the member id of a card or the serial number of a
     * voucher; expiring: points by the date (dd-MM-yyyy) they expire on; giftStripe: a voucher shown
     * with the gift stripe; downloaded: when it was added (yyyy-MM-dd HH:mm:ss).
     */
    public static final class WalletEntry {
        public int id, serial, points, visits;
        public double balance;
        public Consumer consumer;
        public Program program;
        public String downloaded;
        public boolean giftStripe;
        /** Where and when a voucher was redeemed ("" while it is not); a purge then takes it out of the wallet. */
        public String redeemed = "";
        public final Map<String, Integer> expiring = new LinkedHashMap<>();
    }

    /** A push message for one device; keys are the fields NotificationManager reads. */
    public static final class Push {
        public int id;
        public Device device;
        public String type, prompt;
        public final Map<String, String> keys = new LinkedHashMap<>();
        public boolean acknowledged;
        /** How often the poll has sent it; the other entries of a bundle, sent with it. */
        public int deliveries;
        public final List<Push> parts = new ArrayList<>();
    }

    public static final class Mail {
        public String to, subject, body;
    }

    /** A banner of the home tab; comments as the app reads them: "bannertype##..;details##..;displaylabel##..;errormessage##..". */
    public static final class Banner {
        public int id;
        public String title, description, imageUrl, comments;
        public final List<Service> services = new ArrayList<>();
    }

    /** A service under a "normal" banner; extras "subbannertype##..;details##.."; its page and button text. */
    public static final class Service {
        public int id;
        public String name, imageUrl, extras, description, buttonText;
    }

    /** An inbox message of one consumer; voucher is the one it tells of, if any. */
    public static final class Message {
        public int id;
        public Consumer consumer;
        public Merchant merchant;
        public Program voucher;
        public String title, body, sent;
        public boolean read;
    }

    public static final class StoredFile {
        public String type;
        public byte[] bytes;
    }

    /** A one-time password sent to join a program; its id is the transaction id the app sends back. */
    public static final class JoinOtp {
        public int id;
        public Consumer consumer;
        public Program program;
        public String code;
        public boolean verified;
    }

    /** A receipt uploaded for a card: status 1 processing, 2 successful, 3 declined (the merchant decides). */
    public static final class Receipt {
        public int id, status = 1;
        public Consumer consumer;
        public Program program;
        public Outlet outlet;
        public int uploadMode;
        public String number, total, date, submitted, decided = "", imageUrl, reason = "", points = "0", report = "";
    }

    /** Points a consumer earned at an outlet; the consumer may post it to Facebook and rate it once. */
    public static final class Transaction {
        public int id, rating;
        public WalletEntry entry;
        public Outlet outlet;
        public double points, fbPoints, feedbackPoints;
        public boolean fbPosted;
        public String comment = "";
    }

    public final List<Country> countries = new ArrayList<>();
    public final List<Merchant> merchants = new ArrayList<>();
    public final List<Program> programs = new ArrayList<>();
    public final List<Consumer> consumers = new ArrayList<>();
    public final List<Device> devices = new ArrayList<>();
    public final List<FacebookUser> facebookUsers = new ArrayList<>();
    public final List<WalletEntry> wallet = new ArrayList<>();
    public final List<Push> pushes = new ArrayList<>();
    public final List<Mail> mails = new ArrayList<>();
    public final Map<String, StoredFile> files = new HashMap<>();
    public final List<JoinOtp> joinOtps = new ArrayList<>();
    public final List<Receipt> receipts = new ArrayList<>();
    public final List<Transaction> transactions = new ArrayList<>();
    public final List<Banner> banners = new ArrayList<>();
    /** The rewards catalog: reward tiers whose vouchers the catalog offers for points on the tier's card. */
    public final List<RewardTier> catalog = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    /** The passcode last sent to each phone number ("65,91234567"). */
    public final Map<String, String> passcodes = new HashMap<>();
    /** The web pages the More tab opens, by command (see PageCommands). */
    public final Map<String, String> pages = new HashMap<>();
    /** Short code of the country ip-api.com places the caller in. */
    public String ipCountry = "SG";

    private int lastId = 100;

    Store() {
        String[][] countryRows = {{"13", "Australia", "61", "AU", "AUD"}, {"37", "Canada", "1", "CA", "CAD"},
                {"96", "Indonesia", "62", "ID", "IDR"}, {"98", "Iraq", "964", "IQ", "IQD"}, {"124", "Malaysia", "60", "MY", "MYR"},
                {"149", "New Zealand", "64", "NZ", "NZD"}, {"152", "Nigeria", "234", "NG", "NGN"}, {"191", "Singapore", "65", "SG", "SGD"},
                {"211", "Thailand", "66", "TH", "THB"}, {"226", "United States", "1", "US", "USD"}, {"233", "Vietnam", "84", "VN", "VND"}};
        for (String[] row : countryRows) {
            Country country = new Country();
            country.id = Integer.parseInt(row[0]);
            country.name = row[1];
            country.dialCode = row[2];
            country.shortCode = row[3];
            country.currency = row[4];
            countries.add(country);
        }

        Merchant kopi = addMerchant("Kopi Corner", "Food & Beverage", "Cafe", 0x8D5524,
                "Local coffee and kaya toast since 1998.");
        addOutlet(kopi, "Kopi Corner Raffles Place", "One Raffles Place", "1 Raffles Place #B1-20, Singapore 048616",
                1.2844, 103.8511, "Mon-Fri 7am-7pm", "65 6123 4567");
        addOutlet(kopi, "Kopi Corner Tiong Bahru", "Tiong Bahru Market", "30 Seng Poh Road #01-12, Singapore 168898",
                1.2852, 103.8326, "Daily 6am-3pm", "65 6234 5678");
        Program freeKopi = addProgram(kopi, VOUCHER, 4, "Free Kopi", "One free kopi of any size.", "31-12-2099", 0x6D4C41);
        Program toastSet = addProgram(kopi, VOUCHER, 4, "Kaya Toast Set", "A kaya toast set with two eggs and a kopi.", "31-12-2099", 0xA1887F);
        Program kopiCard = addProgram(kopi, MEMBER_CARD, 6, "Kopi Corner Rewards", "1 point for every dollar spent.", "31-12-2099", 0x4E342E);
        addTier(kopiCard, "Free Kopi", 100, freeKopi);
        addTier(kopiCard, "Kaya Toast Set", 250, toastSet);

        Merchant mart = addMerchant("Fresh Mart", "Retail", "Supermarket", 0x2E7D32,
                "Fresh produce and groceries in the neighbourhood.");
        addOutlet(mart, "Fresh Mart Bishan", "Junction 8", "9 Bishan Place #B1-01, Singapore 579837",
                1.3508, 103.8484, "Daily 8am-10pm", "65 6345 6789");
        Program fiveOff = addProgram(mart, VOUCHER, 4, "$5 Off Groceries", "$5 off a purchase of $30 or more.", "31-12-2099", 0x66BB6A);
        Program cashCard = addProgram(mart, STORED_VALUE_CARD, 5, "Fresh Mart Cash Card", "Top up and pay at the counter; 1 point for every dollar paid.", "31-12-2099", 0x1B5E20);
        cashCard.sroSettings = "1";
        addTier(cashCard, "$5 Off Groceries", 500, fiveOff);

        Merchant spa = addMerchant("Glow Spa", "Beauty & Wellness", "Spa", 0xAD1457,
                "Facials and massages in the heart of town.");
        addOutlet(spa, "Glow Spa Orchard", "Wheelock Place", "501 Orchard Road #03-05, Singapore 238880",
                1.3048, 103.8318, "Daily 10am-9pm", "65 6456 7890");
        Program facial = addProgram(spa, VOUCHER, 4, "Free Facial", "One 60-minute facial.", "31-12-2099", 0xF06292);
        Program spaCard = addProgram(spa, MEMBER_CARD, 11, "Glow Spa Visits", "Every visit counts towards a free facial.", "31-12-2099", 0x880E4F);
        addTier(spaCard, "Free Facial", 10, facial);
        CatalogCommands.seed(this);
        PageCommands.seed(this);
    }

    public synchronized int nextId() {
        return ++lastId;
    }

    // ---- seeding and test helpers ---------------------------------------------------------

    private Merchant addMerchant(String name, String category, String subCategory, int colour, String info) {
        Merchant merchant = new Merchant();
        merchant.id = nextId();
        merchant.name = name;
        merchant.category = category;
        merchant.subCategory = subCategory;
        merchant.email = "hello@" + name.toLowerCase().replace(" ", "") + ".example";
        merchant.website = "www." + name.toLowerCase().replace(" ", "") + ".example";
        merchant.info = info;
        merchant.logoUrl = putFile("merchant-" + merchant.id + ".png", "image/png", png(colour));
        merchants.add(merchant);
        return merchant;
    }

    private void addOutlet(Merchant merchant, String name, String building, String address, double latitude, double longitude,
                           String hours, String contact) {
        Outlet outlet = new Outlet();
        outlet.id = nextId();
        outlet.name = name;
        outlet.building = building;
        outlet.address = address;
        outlet.latitude = latitude;
        outlet.longitude = longitude;
        outlet.openingHours = hours;
        outlet.contact = contact;
        outlet.redemptionCode = "R" + outlet.id;
        merchant.outlets.add(outlet);
    }

    private Program addProgram(Merchant merchant, int type, int category, String title, String benefits, String expiry, int colour) {
        Program program = new Program();
        program.id = nextId();
        program.merchant = merchant;
        program.type = type;
        program.category = category;
        program.title = title;
        program.benefits = benefits;
        program.terms = "Valid at all " + merchant.name + " outlets. Not exchangeable for cash.";
        program.expiry = expiry;
        program.countryIndex = 191;
        program.sroSettings = "0";
        program.textColor = "R:255G:255B:255";
        program.imageUrl = putFile("program-" + program.id + ".png", "image/png", png(colour));
        programs.add(program);
        return program;
    }

    private void addTier(Program card, String name, int points, Program voucher) {
        RewardTier tier = new RewardTier();
        tier.id = nextId();
        tier.name = name;
        tier.points = points;
        tier.description = voucher.benefits;
        tier.expiry = voucher.expiry;
        tier.voucher = voucher;
        card.tiers.add(tier);
    }

    /** A consumer as sign-up makes one; phone as the app sends it ("65,91234567"), or "" for none. */
    public Consumer addConsumer(String email, String password, String name, String gender, String dateOfBirth, String phone) {
        Consumer consumer = new Consumer();
        consumer.id = nextId();
        consumer.email = email;
        consumer.password = password;
        consumer.name = name;
        consumer.gender = gender;
        consumer.dateOfBirth = dateOfBirth;
        consumer.phone = phone;
        consumers.add(consumer);
        return consumer;
    }

    /** A Facebook user; birthday as Graph gives it (MM/dd/yyyy). */
    public FacebookUser addFacebookUser(String accessToken, String id, String name, String email, String gender, String birthday) {
        FacebookUser user = new FacebookUser();
        user.accessToken = accessToken;
        user.id = id;
        user.name = name;
        user.email = email;
        user.gender = gender;
        user.birthday = birthday;
        facebookUsers.add(user);
        return user;
    }

    /** Keeps a file and returns the URL the stand-in serves it at. */
    public String putFile(String name, String type, byte[] bytes) {
        StoredFile file = new StoredFile();
        file.type = type;
        file.bytes = bytes;
        files.put(name, file);
        return FILES_URL + name;
    }

    public Push push(Device device, String type, String prompt) {
        Push push = new Push();
        push.id = nextId();
        push.device = device;
        push.type = type;
        push.prompt = prompt;
        push.keys.put("1stepcard:type", type);
        pushes.add(push);
        return push;
    }

    /** Queues a message for each device the consumer is signed in on; keys: name, value, ... */
    public List<Push> push(Consumer consumer, String type, String prompt, Object... keys) {
        List<Push> queued = new ArrayList<>();
        for (Device device : devices) {
            if (device.consumer == consumer && device.signedIn) {
                queued.add(withKeys(push(device, type, prompt), keys));
            }
        }
        return queued;
    }

    private static Push withKeys(Push push, Object... keys) {
        for (int i = 0; i < keys.length; i += 2) {
            push.keys.put(String.valueOf(keys[i]), String.valueOf(keys[i + 1]));
        }
        return push;
    }

    /** The keys a message names a program by: its id, the outlet it is joined at, its country. */
    public static Object[] programKeys(Program program) {
        return new Object[]{"pi", program.id, "ol", program.merchant.outlets.get(0).id, "country_index", program.countryIndex};
    }

    private static String pushType(Program program) {
        return program.type == MEMBER_CARD ? "rm" : program.type == STORED_VALUE_CARD ? "rs" : "rv";
    }

    /**
     * A merchant pushes programs to the consumer: one message (rm, rs or rv), or a bundle whose
     * other programs go with it (the app downloads a bundle's first program as a member card).
     */
    public List<Push> pushPrograms(Consumer consumer, String prompt, Program... programs) {
        for (Program program : programs) {
            if (program.type == VOUCHER || walletOf(consumer).stream().noneMatch(entry -> entry.program == program)) {
                addToWallet(consumer, program);
            }
        }
        List<Push> heads = push(consumer, programs.length > 1 ? "bundle" : pushType(programs[0]), prompt, programKeys(programs[0]));
        for (Push head : heads) {
            for (int i = 1; i < programs.length; i++) {
                head.parts.add(withKeys(push(head.device, pushType(programs[i]), prompt), programKeys(programs[i])));
            }
        }
        return heads;
    }

    /** The entry leaves the wallet (rgv: given away, vvr: void), or (rgvstripes) gets its gift stripe; the app is told. */
    public List<Push> changeEntry(WalletEntry entry, String type, String prompt) {
        if (type.equals("rgvstripes")) {
            entry.giftStripe = true;
        } else {
            wallet.remove(entry);
        }
        return push(entry.consumer, type, prompt, "pi", entry.program.id, "serial", entry.serial, "country_index", entry.program.countryIndex);
    }

    /** The merchant moves the program's expiry (dd-MM-yyyy); the app of each consumer holding it is told. */
    public void changeExpiry(Program program, String expiry, String prompt) {
        program.expiry = expiry;
        for (WalletEntry entry : wallet) {
            if (entry.program == program) {
                push(entry.consumer, "program_date_update", prompt, "pi", program.id, "country_index", program.countryIndex, "timestamp", expiry);
            }
        }
    }

    /** The card earns points at the outlet (a transaction); the app is told (mpt). */
    public Transaction earn(WalletEntry entry, Outlet outlet, double points, double fbPoints, double feedbackPoints) {
        Transaction transaction = new Transaction();
        transaction.id = nextId();
        transaction.entry = entry;
        transaction.outlet = outlet;
        transaction.points = points;
        transaction.fbPoints = fbPoints;
        transaction.feedbackPoints = feedbackPoints;
        transactions.add(transaction);
        entry.points += (int) points;
        push(entry.consumer, "mpt", "You have earned " + (int) points + " points at " + outlet.name + ".", "pi", entry.program.id,
                "ol", outlet.id, "country_index", entry.program.countryIndex, "amount_spend_for_lifetime_rnew", (int) points,
                "fb_points", fbPoints, "feedback_points", feedbackPoints, "transaction_id", transaction.id);
        return transaction;
    }

    public Message addMessage(Consumer consumer, Merchant merchant, String title, String body, Program voucher) {
        Message message = new Message();
        message.id = nextId();
        message.consumer = consumer;
        message.merchant = merchant;
        message.title = title;
        message.body = body;
        message.voucher = voucher;
        message.sent = new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date());
        messages.add(message);
        return message;
    }

    public void mail(String to, String subject, String body) {
        Mail mail = new Mail();
        mail.to = to;
        mail.subject = subject;
        mail.body = body;
        mails.add(mail);
    }

    // ---- look-ups ---------------------------------------------------------------------------

    /** The first element that matches, or null. */
    private static <T> T find(List<T> list, Predicate<T> matches) {
        for (T element : list) {
            if (matches.test(element)) {
                return element;
            }
        }
        return null;
    }

    public Consumer consumer(int id) {
        return find(consumers, consumer -> consumer.id == id);
    }

    public Consumer consumerByEmail(String email) {
        return find(consumers, consumer -> !email.isEmpty() && consumer.email.equalsIgnoreCase(email.trim()));
    }

    /** Matches "65,91234567" and also the number alone. */
    public Consumer consumerByPhone(String phone) {
        return find(consumers, consumer -> !phone.isEmpty() && (consumer.phone.equals(phone) || consumer.phone.endsWith("," + phone)));
    }

    public Consumer consumerByFacebookId(String facebookId) {
        return find(consumers, consumer -> !facebookId.isEmpty() && consumer.facebookId.equals(facebookId));
    }

    public FacebookUser facebookUser(String accessToken) {
        return find(facebookUsers, user -> user.accessToken.equals(accessToken));
    }

    public Device device(int id) {
        return find(devices, device -> device.id == id);
    }

    public Program program(int id) {
        return find(programs, program -> program.id == id);
    }

    public Merchant merchant(int id) {
        return find(merchants, merchant -> merchant.id == id);
    }

    public Country countryByShortCode(String shortCode) {
        return find(countries, country -> country.shortCode.equalsIgnoreCase(shortCode));
    }

    /** Puts the program into the consumer's wallet: a new entry with its own member id or serial. */
    public WalletEntry addToWallet(Consumer consumer, Program program) {
        WalletEntry entry = new WalletEntry();
        entry.id = nextId();
        entry.serial = nextId();
        entry.consumer = consumer;
        entry.program = program;
        entry.downloaded = Backend.serverTime();
        wallet.add(entry);
        return entry;
    }

    public WalletEntry walletEntry(int id) {
        return find(wallet, entry -> entry.id == id);
    }

    public List<WalletEntry> walletOf(Consumer consumer) {
        List<WalletEntry> entries = new ArrayList<>();
        for (WalletEntry entry : wallet) {
            if (entry.consumer == consumer) {
                entries.add(entry);
            }
        }
        return entries;
    }

    /** A plain square of one colour, as a PNG. */
    static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[96 * 96];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, 96, 96, pixels, 0, 96);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
