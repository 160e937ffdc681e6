/*
 * Account commands of the backend stand-in (not the real backend): sign-in (e-mail, Facebook or
 * mobile), sign-up, profile and photo, passwords, mobile number verification and sign-out; plus
 * ip-api.com's /xml and, for the Facebook sign-in service, Graph's "me" for the users the store knows.
 * Request fields and reply fields are those of the app's tasks in utilities/task.
 */
package backend;

import static backend.Backend.info;
import static backend.Backend.items;
import static backend.Backend.stamped;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class AccountCommands {

    private static final Random RANDOM = new Random();

    private AccountCommands() {
    }

    static void register(Map<String, Backend.Handler> handlers) {
        handlers.put("ConsumerLoginCmd", AccountCommands::signIn);
        handlers.put("serverSendPNSCmd", AccountCommands::endOtherSessions);
        handlers.put("ConsumersignupCMDV1", AccountCommands::signUp);
        handlers.put("ConsumerProfileCmd", AccountCommands::profile);
        handlers.put("ConsumerPhotoCmd", AccountCommands::photo);
        handlers.put("ConsumerChangePasswordCmd", AccountCommands::changePassword);
        handlers.put("ForgotPasswordCmd", AccountCommands::forgotPassword);
        handlers.put("PhoneNumberVerificationCmd", AccountCommands::verifyPhone);
        handlers.put("ConsumerLogoutCmd", AccountCommands::signOut);
        handlers.put("xml", AccountCommands::ipLocation);
        handlers.put("me", AccountCommands::facebookMe);
    }

    /** login_mode 1 e-mail, 2 Facebook (the account is made on first use), 3 mobile number. */
    private static Backend.Reply signIn(Backend.Request request, Store store) {
        int mode = request.intParam("login_mode");
        Store.Consumer consumer;
        if (mode == 2) {
            String facebookId = request.param("facebook_id");
            if (facebookId.isEmpty()) {
                return refused("Facebook sign-in failed.");
            }
            consumer = store.consumerByFacebookId(facebookId);
            if (consumer == null) {
                consumer = store.consumerByEmail(request.param("facebook_email"));
            }
            if (consumer == null) {
                consumer = store.addConsumer(request.param("facebook_email"), "", request.param("facebook_firstname"), "",
                        request.param("facebook_birthday"), "");
            }
            consumer.facebookId = facebookId;
        } else {
            consumer = mode == 1 ? store.consumerByEmail(request.param("consumer_email")) : store.consumerByPhone(request.param("mobile_no"));
            if (consumer == null) {
                return refused(mode == 1 ? "This e-mail address is not registered." : "This mobile number is not registered.");
            }
            String password = request.param(mode == 1 ? "consumer_password" : "mobile_password");
            if (consumer.password.isEmpty() || !consumer.password.equals(password)) {
                return refused("The password is incorrect.");
            }
        }
        Store.Device device = device(request, store, consumer);
        List<Integer> otherSessions = new ArrayList<>();
        for (Store.Device other : store.devices) {
            if (other.consumer == consumer && other != device && other.signedIn) {
                otherSessions.add(other.id);
            }
        }
        boolean complete = !consumer.name.isEmpty() && !consumer.email.isEmpty() && !consumer.phone.isEmpty();
        return account(store, complete ? "1" : "2", consumer, device,
                complete ? "Welcome back, " + consumer.name + "." : "Please complete your profile.", Backend.list(otherSessions));
    }

    /** pns_details: the other sessions sign-in named; each is ended and told so by a push message. */
    private static Backend.Reply endOtherSessions(Backend.Request request, Store store) {
        int ended = 0;
        for (String item : request.param("pns_details").split("\\*")) {
            Store.Device device = item.matches("\\d+") ? store.device(Integer.parseInt(item)) : null;
            if (device != null && device.signedIn) {
                device.signedIn = false;
                store.push(device, "forcelogout", "Your account has been signed in on another device.");
                ended++;
            }
        }
        return info(stamped("1*"), items(ended));
    }

    private static Backend.Reply signUp(Backend.Request request, Store store) {
        String email = request.param("email").trim();
        String phone = request.param("phone_no");
        if (store.consumerByEmail(email) != null) {
            return refused("This e-mail address is already registered.");
        }
        if (store.consumerByPhone(phone) != null) {
            return refused("This mobile number is already registered.");
        }
        Store.Consumer consumer = store.addConsumer(email, request.param("password"), request.param("full_name"),
                request.param("gender"), request.param("date_of_birth"), phone);
        return account(store, "1", consumer, device(request, store, consumer), "Your account has been created.", "none*");
    }

    /** action_event 1 reads the profile, 2 saves it (a changed number needs verifying again). */
    private static Backend.Reply profile(Backend.Request request, Store store) {
        Store.Consumer consumer = store.consumer(request.intParam("consumer_id"));
        if (request.intParam("action_event") == 2) {
            if (consumer == null) {
                return info(stamped("0*"), items("Your account was not found."));
            }
            consumer.name = request.param("full_name");
            consumer.gender = request.param("gender");
            consumer.dateOfBirth = request.param("date_of_birth");
            if (!request.param("phone_no").equals(consumer.phone)) {
                consumer.phone = request.param("phone_no");
                consumer.phoneVerified = false;
            }
            if (consumer.email.isEmpty()) {
                consumer.email = request.param("facebook_email");
            }
            return info(stamped("1*"), items("Your profile has been updated."));
        }
        if (consumer == null) {
            return info(stamped("0*"), "none*", "none*", "none*", "none*", "none*");
        }
        return info(stamped("1*"), items(consumer.name), items(consumer.gender), items(consumer.dateOfBirth),
                items(consumer.email), items(consumer.phone.isEmpty() ? "none" : consumer.phone));
    }

    /** Multipart; the photo is kept and served back at the URL the reply gives. */
    private static Backend.Reply photo(Backend.Request request, Store store) {
        Store.Consumer consumer = store.consumer(request.intParam("consumer_id"));
        byte[] photo = request.files.get("scanning_photo");
        if (consumer == null || photo == null || photo.length == 0) {
            return info(stamped("0*"), "none*", items("The photo could not be saved."));
        }
        consumer.photoUrl = store.putFile("photo-" + consumer.id + "-" + store.nextId() + ".jpg", "image/jpeg", photo);
        return info(stamped("1*"), items(consumer.photoUrl), items("Your profile photo has been updated."));
    }

    private static Backend.Reply changePassword(Backend.Request request, Store store) {
        Store.Consumer consumer = store.consumer(request.intParam("consumer_id"));
        if (consumer == null || consumer.password.isEmpty() || !consumer.password.equals(request.param("consumer_old_password"))) {
            return info(stamped("0*"), items("The old password is incorrect."));
        }
        consumer.password = request.param("consumer_new_password");
        return info(stamped("1*"), items("Your password has been changed."));
    }

    /** Sets a new password and mails it to the account's address (see Store.mails). */
    private static Backend.Reply forgotPassword(Backend.Request request, Store store) {
        Store.Consumer consumer = store.consumerByEmail(request.param("email"));
        if (consumer == null) {
            return info(stamped("0*"), items("This e-mail address is not registered."));
        }
        StringBuilder password = new StringBuilder();
        while (password.length() < 8) {
            password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(RANDOM.nextInt(31)));
        }
        consumer.password = password.toString();
        store.mail(consumer.email, "Your new password", "Your new password is " + password + ". Please change it after you sign in.");
        return info(stamped("1*"), items("A new password has been sent to " + consumer.email + "."));
    }

    /** action_event 12 sends a passcode (kept in Store.passcodes), 13 checks it; 3 when the number is already verified. */
    private static Backend.Reply verifyPhone(Backend.Request request, Store store) {
        Store.Consumer consumer = store.consumer(request.intParam("consumer_id"));
        String phone = request.param("phone_no");
        if (request.intParam("action_event") == 13) {
            String sent = store.passcodes.get(phone);
            if (sent == null || !sent.equals(request.param("passcode").trim())) {
                return info(stamped("0*"), items("The passcode is incorrect."), "none*");
            }
            store.passcodes.remove(phone);
            if (consumer != null) {
                consumer.phone = phone;
                consumer.phoneVerified = true;
            }
            return info(stamped("1*"), items("Your mobile number has been verified."), "none*");
        }
        if (consumer != null && consumer.phoneVerified && consumer.phone.equals(phone)) {
            return info(stamped("3*"), items("Your mobile number is already verified."), items(phone));
        }
        Store.Consumer owner = store.consumerByPhone(phone);
        if (owner != null && owner != consumer && owner.phoneVerified) {
            return info(stamped("0*"), items("This mobile number belongs to another account."), "none*");
        }
        String passcode = String.format("%06d", RANDOM.nextInt(1000000));
        store.passcodes.put(phone, passcode);
        return info(stamped("1*"), items("A passcode has been sent to +" + phone.replace(",", " ") + "."), items(passcode));
    }

    private static Backend.Reply signOut(Backend.Request request, Store store) {
        Store.Consumer consumer = store.consumer(request.intParam("consumer_id"));
        if (consumer == null) {
            return info(stamped("0*"), items("You are not signed in."));
        }
        Store.Device device = store.device(request.intParam("device_token_id"));
        if (device != null && device.consumer == consumer) {
            device.signedIn = false;
        }
        return info(stamped("1*"), items("You have signed out successfully"));
    }

    /** ip-api.com/xml: the country the store places the caller in (Store.ipCountry). */
    private static Backend.Reply ipLocation(Backend.Request request, Store store) {
        // The country comes from Store.ipCountry and not from the caller's address, as it would at
        // ip-api.com; when that code names no known country, the reply is the service's failure
        // form for a reserved range.
        Store.Country country = store.countryByShortCode(store.ipCountry);
        if (country == null) {
            return Backend.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><query><status>fail</status><message>reserved range</message></query>");
        }
        // Only status, country and countryCode are sent; ip-api.com's /xml reply also carries
        // region, regionName, city, zip, lat, lon, timezone, isp, org, as and query, so a caller
        // reading any of those finds nothing here.
        return Backend.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><query><status>success</status><country>"
                + Backend.escape(country.name) + "</country><countryCode>" + country.shortCode + "</countryCode></query>");
    }

    /** Graph API "me": the Facebook user whose access token the request carries. */
    private static Backend.Reply facebookMe(Backend.Request request, Store store) {
        Store.FacebookUser user = store.facebookUser(request.param("access_token"));
        if (user == null) {
            return new Backend.Reply(400, "application/json", ("{\"error\":{\"message\":\"Invalid OAuth access token.\","
                    + "\"type\":\"OAuthException\",\"code\":190}}").getBytes(StandardCharsets.UTF_8));
        }
        // All five fields come back, since the request's fields parameter is never read; Graph's
        // "me" returns only id and name unless fields names the others.
        return Backend.json(200, "id", user.id, "name", user.name, "email", user.email, "gender", user.gender, "birthday", user.birthday);
    }

    /** The device the request comes from (by token and IMEI), signed in for the consumer. */
    private static Store.Device device(Backend.Request request, Store store, Store.Consumer consumer) {
        String token = request.param("device_token");
        String imei = request.param("phone_imei");
        for (Store.Device device : store.devices) {
            if (device.consumer == consumer && device.token.equals(token) && device.imei.equals(imei)) {
                device.signedIn = true;
                return device;
            }
        }
        Store.Device device = new Store.Device();
        device.id = store.nextId();
        device.consumer = consumer;
        device.token = token;
        device.imei = imei;
        device.model = request.param("phone_model");
        device.signedIn = true;
        store.devices.add(device);
        return device;
    }

    /**
     * The ten fields SignInAsyncTask and SignUpAsyncTask read (Consumer.java:34): status, consumer id,
     * name, device id, message, wallet size, sessions to end, gender, photo URL, "phone:verified".
     */
    private static Backend.Reply account(Store store, String status, Store.Consumer consumer, Store.Device device,
                                         String message, String otherSessions) {
        return info(stamped(items(status)), items(consumer.id), items(consumer.name), items(device.id), items(message),
                items(store.walletOf(consumer).size()), otherSessions, items(consumer.gender),
                items(consumer.photoUrl.isEmpty() ? "none" : consumer.photoUrl),
                consumer.phone.isEmpty() ? "none*" : items(Backend.sub(consumer.phone, consumer.phoneVerified ? 1 : 0)));
    }

    private static Backend.Reply refused(String message) {
        return info(stamped("0*"), "none*", "none*", "none*", items(message), "0*", "none*", "none*", "none*", "none*");
    }
}
