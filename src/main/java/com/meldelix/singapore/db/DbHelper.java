/*
 * Serves as a shared data-access helper for a consumer's wallet. It reads and writes Program rows
 * through their static find, findWithQuery, save and delete methods, builds reward and outlet
 * lists from delimited strings, and seeds and loads two country tables. Every program query is
 * scoped by CommonUtil.CONSUMER_ID, so that value must be set before any call here. getDataFromDB
 * rebuilds the shared CommonUtil.WALLETLIST, WALLETCARDLIST and WALLETVOUCHERLIST in the order
 * named by CommonUtil.SelectedWallet_SortBy, and deleteProgram and updateProgramExpiryDate call it
 * so those lists follow their change. getAllCountries fills CommonUtil.COUNTRYLIST and
 * COUNTRYPOKETLIST, while getMobileCountry and checkCountry do single lookups against the same
 * tables.
 */
package com.meldelix.singapore.db;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.object.Country;
import com.meldelix.singapore.utilities.object.CountryPoket;
import com.meldelix.singapore.utilities.object.ParticipatingOutlet;
import com.meldelix.singapore.utilities.object.Program;
import com.meldelix.singapore.utilities.object.Rewards;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Final, with a private constructor, so callers reach it only through getInstance; apart from the
 * singleton reference it keeps no fields, and every result either goes back to the caller or into
 * CommonUtil's static collections.
 */
public final class DbHelper {

    /**
     * Lazily created singleton reference; it stays null until the first getInstance call.
     */
    private static DbHelper dbHelper;

    private DbHelper() {

    }

    /**
     * Creates the instance on the first call and hands back that same object on every later call.
     */
    public static DbHelper getInstance() {
        if (null == dbHelper) {
            dbHelper = new DbHelper();

        }
        return dbHelper;
    }

    //program
    public List<Program> getAllPrograms(String programID) {
        // Returns every stored program of the current consumer with this program ID, which can be
        // several rows when the same program ID is stored under different serial numbers; the
        // numeric consumer ID is turned into a String because all query arguments here are passed
        // as strings.
        return Program.find(Program.class, "consumer_id = ? AND program_id = ?", String.valueOf(CommonUtil.CONSUMER_ID), programID);
    }

    /**
     * True when at least one row matches the consumer and program ID, whatever its serial number;
     * whole rows are loaded only to test whether the result list is empty.
     */
    public boolean isProgramExist(String programID) {
        if (!Program.findWithQuery(Program.class, "SELECT * FROM Program WHERE consumer_id = ? AND program_id = ?", String.valueOf(CommonUtil.CONSUMER_ID), programID).isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Same test narrowed by serial number, the extra key that updateProgram, updateVoucherStripe
     * and deleteProgram use to tell apart rows sharing one program ID.
     */
    public boolean isProgramExist(String programID, String seialnumber) {
        if (!Program.findWithQuery(Program.class, "SELECT * FROM Program WHERE consumer_id = ? AND program_id = ? AND serial_number = ?", String.valueOf(CommonUtil.CONSUMER_ID), programID, seialnumber).isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Saves the object as given, with no check for an existing row with the same program ID, so
     * isProgramExist is the way to test first; the shared wallet lists only include the new row
     * after getDataFromDB runs.
     */
    public void addProgram(Program program) {
        program.save();
    }

    /**
     * Replaces a stored program with the given object: the first existing row that matches is
     * deleted, then the given object is saved with its new flag cleared; the wallet lists are not
     * refreshed here.
     */
    public void updateProgram(Program program) {

        String ProgramID = program.getProgramID();

        // Type 3 programs are matched on program ID plus serial number, so only the copy with that
        // serial is replaced; every other type is matched on program ID alone. For example a type
        // 3 program with ID P1 and serial S2 leaves a stored P1/S1 row untouched.
        if (program.getProgramType() == 3) {
            String SerialNumber = program.getSerialNumber();
            List<Program> result = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ? AND serial_number = ?", String.valueOf(CommonUtil.CONSUMER_ID), ProgramID, SerialNumber);

            if (!result.isEmpty()) {
                // Only result.get(0) is deleted, so at most one existing row is removed per call,
                // and nothing is deleted when the lookup is empty.
                result.get(0).delete();
            }
        } else {
            List<Program> result = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ?", String.valueOf(CommonUtil.CONSUMER_ID), ProgramID);
            if (!result.isEmpty()) {
                result.get(0).delete();
            }
        }

        // The delete runs before this save so the lookup above sees only rows that existed before
        // the call; clearing the flag means the replaced program is stored as no longer new.
        program.setNewFlag(false);
        program.save();
    }

    /**
     * Turns the stripe on for the program found by consumer, program ID and serial number, and
     * does nothing when no row matches; unlike the three-argument form it leaves the new flag as
     * it was.
     */
    public void updateVoucherStripe(String ProgramID, String SerialNumber) {
        List<Program> result = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ? AND serial_number = ?", String.valueOf(CommonUtil.CONSUMER_ID), ProgramID, SerialNumber);
        if (!result.isEmpty()) {
            result.get(0).setVoucherStripe(true);
            result.get(0).save();
        }
    }

    //String - 0 not showing, 1 showing
    public void updateVoucherStripe(String ProgramID, String SerialNumber, String stripe) {

        // Only the exact string "1" turns the stripe on; "0" or any other value, such as "2" or
        // "true", turns it off, and a null stripe throws NullPointerException here before any
        // query runs.
        boolean showingStripe = stripe.equals("1");

        List<Program> result = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ? AND serial_number = ?", String.valueOf(CommonUtil.CONSUMER_ID), ProgramID, SerialNumber);
        if (!result.isEmpty()) {
            result.get(0).setVoucherStripe(showingStripe);
            // Setting the stripe also clears the new flag on the same row, and one save stores
            // both changes.
            result.get(0).setNewFlag(false);
            result.get(0).save();
        }
    }

    /**
     * Matches on program ID without the serial number, so when a program is stored under several
     * serials only one row, the first the query returns, gets the new flag.
     */
    public void updateNewFlag(String ProgramID, boolean newFlag) {
        List<Program> result = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ?", String.valueOf(CommonUtil.CONSUMER_ID), ProgramID);
        if (!result.isEmpty()) {
            result.get(0).setNewFlag(newFlag);
            result.get(0).save();
        }
    }

    /**
     * Deletes one stored program, then rebuilds the shared wallet lists through getDataFromDB so
     * they no longer include it.
     */
    public void deleteProgram(int programtype, String ProgramID, String SerialNumber) {
        // Every type other than 1 is matched with the serial number as well, so those types delete
        // only the copy with that serial, while type 1 is matched on program ID alone; a type 2
        // program is therefore keyed on serial here but on program ID only in updateProgram.
        if (programtype != 1) {
            List<Program> result = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ? AND serial_number = ?", String.valueOf(CommonUtil.CONSUMER_ID), ProgramID, SerialNumber);
            if (!result.isEmpty()) {
                result.get(0).delete();
            }
        } else {
            List<Program> result = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ?", String.valueOf(CommonUtil.CONSUMER_ID), ProgramID);
            if (!result.isEmpty()) {
                result.get(0).delete();
            }
        }
        // Runs whether or not a row was deleted, so a call with an unknown ID still refreshes all
        // three shared lists.
        getDataFromDB();
    }

    /**
     * Finds the program by ID and country index rather than serial number, stores the expiry
     * string exactly as given, and refreshes the wallet lists. The Expiring sort in getDataFromDB
     * parses this string as dd-MM-yyyy, so a value in another format makes the program sort after
     * all readable dates.
     */
    public void updateProgramExpiryDate(String ProgramID, String CountryIndex, String ProgramExpiry) {
        List<Program> result = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_id = ? AND country_index = ?", String.valueOf(CommonUtil.CONSUMER_ID), ProgramID, CountryIndex);
        if (!result.isEmpty()) {
            result.get(0).setProgramExpiryDate(ProgramExpiry);
            result.get(0).save();
        }
        getDataFromDB();
    }

    //rewards
    public List<Rewards> getRewards(String RewardNames, String RewardPrice, String ConsumersOrder) {

        // Builds rewards by position: reward i takes the i-th name, the i-th price and the three
        // parts of the i-th consumer-order entry.
        List<Rewards> rewards = new ArrayList<>();

        // Names and prices are split by StringUtil.extractData and later read at the same index,
        // so the price string needs at least as many entries as the name string.
        List<String> rewardname = StringUtil.extractData(RewardNames);
        List<String> rewardprice = StringUtil.extractData(RewardPrice);

        List<String> earnpoints = new ArrayList<String>();
        List<String> requirements = new ArrayList<String>();
        List<String> consumerorder = new ArrayList<String>();

        // consumersorders.get(0) below requires extractData to return at least one element for
        // this string.
        List<String> consumersorders = StringUtil.extractData(ConsumersOrder);

        // A first entry of "none", in any letter case, skips the split and leaves the three part
        // lists empty.
        if (!consumersorders.get(0).equalsIgnoreCase("none")) {

            // Each entry is split again by StringUtil.extractInnerData into three parts: part 0 is
            // taken as earn points, part 1 as requirements and part 2 as consumer order. Every
            // access re-runs StringUtil.extractData on ConsumersOrder instead of reading
            // consumersorders.
            for (int i = 0; i < StringUtil.extractData(ConsumersOrder).size(); i++) {
                earnpoints.add(StringUtil.extractInnerData(StringUtil.extractData(ConsumersOrder).get(i)).get(0));
                requirements.add(StringUtil.extractInnerData(StringUtil.extractData(ConsumersOrder).get(i)).get(1));
                consumerorder.add(StringUtil.extractInnerData(StringUtil.extractData(ConsumersOrder).get(i)).get(2));
            }

        }

        // Rewards are built only when the name list is non-empty and its first entry is not
        // exactly "none"; this test is case-sensitive, unlike the one on the consumer-order
        // string. Each name index also reads the same index of the earn-points, requirements and
        // consumer-order lists, so those need at least as many entries as there are names.
        if (!rewardname.isEmpty()) {
            if (!rewardname.get(0).equals("none")) {
                for (int i = 0; i < rewardname.size(); i++) {
                    // For two names and two consumer-order entries, reward 0 gets name 0, price 0
                    // and the three parts of entry 0, and reward 1 gets the same from index 1.
                    rewards.add(new Rewards(rewardname.get(i), rewardprice.get(i), earnpoints.get(i), requirements.get(i), consumerorder.get(i)));
                }
            }
        }

        return rewards;
    }

    /**
     * Assembles outlets by position from six parallel strings: names and coordinates hold two-part
     * entries, while contact details, working hours, distance and photo hold one value per outlet.
     */
    public List<ParticipatingOutlet> getOutlets(String OutletNames, String Coordinates, String ContactDetails, String WorkingHours, String Distance, String StorePhoto) {

        List<String> outletnames = StringUtil.extractData(OutletNames);
        List<String> outletname = new ArrayList<String>();
        List<String> outletnamekey = new ArrayList<String>();

        List<String> outletnames1 = StringUtil.extractData(OutletNames);

        // Each name entry splits into a key at part 0 and a display name at part 1. outletnames1
        // is a second extraction of the same string used only for this test; a first entry of
        // exactly "none" leaves both lists empty, so the final loop builds no outlets.
        if (!outletnames1.get(0).equals("none")) {
            for (int i = 0; i < outletnames.size(); i++) {

                List<String> outletname1 = StringUtil.extractInnerData(outletnames.get(i));
                outletnamekey.add(outletname1.get(0));
                outletname.add(outletname1.get(1));
            }
        }

        List<String> coordinates = StringUtil.extractData(Coordinates);
        List<String> outletlatitude = new ArrayList<>();
        List<String> ouletlongitude = new ArrayList<>();

        List<String> coordinate = StringUtil.extractData(Coordinates);
        // Coordinate entries split into latitude at part 0 and longitude at part 1; a first entry
        // of exactly "none" leaves both lists empty.
        if (!coordinate.get(0).equals("none")) {
            for (int i = 0; i < coordinates.size(); i++) {

                List<String> outletcoordinate = StringUtil.extractInnerData(coordinates.get(i));
                outletlatitude.add(outletcoordinate.get(0));
                ouletlongitude.add(outletcoordinate.get(1));
            }
        }

        List<String> outletcontactdetails = StringUtil.extractData(ContactDetails);
        List<String> outletworkinghours = StringUtil.extractData(WorkingHours);
        List<String> outletdistance = StringUtil.extractData(Distance);
        List<String> outletstorephoto = StringUtil.extractData(StorePhoto);

        List<ParticipatingOutlet> outlets = new ArrayList<ParticipatingOutlet>();

        // The outlet count comes from the name list alone, and every other list is read at the
        // same index, so each needs at least as many entries. The constructor takes longitude
        // before latitude; both go through Double.parseDouble, so a part such as "1.30" becomes
        // 1.3 and a non-numeric part throws NumberFormatException.
        for (int i = 0; i < outletname.size(); i++) {
            outlets.add(new ParticipatingOutlet(outletname.get(i), outletnamekey.get(i), outletdistance.get(i), outletworkinghours.get(i), Double.parseDouble(ouletlongitude.get(i)), Double.parseDouble(outletlatitude.get(i)), outletstorephoto.get(i), outletcontactdetails.get(i)));
        }

        return outlets;
    }

    /**
     * Reloads the consumer's programs and publishes them: WALLETLIST gets every program,
     * WALLETCARDLIST the programs whose type is not 3 and WALLETVOUCHERLIST those of type 3, both
     * in the order named by CommonUtil.SelectedWallet_SortBy.
     */
    public void getDataFromDB() {

        // Loaded without ORDER BY, so WALLETLIST follows the database's own order whatever sort
        // label is chosen.
        List<Program> wallet = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ?", String.valueOf(CommonUtil.CONSUMER_ID));

        // Both lists start empty, so a sort label that matches none of the branches below
        // publishes empty card and voucher lists while WALLETLIST still receives every program.
        List<Program> walletcards = new ArrayList<Program>();
        List<Program> walletvouchers = new ArrayList<Program>();

        // Each branch accepts either the English label or its paired non-English label, both
        // compared ignoring case.
        if (CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("Nearest") || CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("近い順")) {


            // Nearest: cards are loaded unsorted and ordered here by the distance from the
            // position in CommonUtil.locallatitude and locallongitude to each card's closest
            // outlet, since the query has no distance column to order by.
            walletcards = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_type <> ?", String.valueOf(CommonUtil.CONSUMER_ID), "3");

            if (!walletcards.isEmpty()) {

                List<Double> distances = new ArrayList<Double>();
                List<ParticipatingOutlet> outletlist;
                double smallestdistance;

                // distances holds, per card and at the same index, the smallest kilometre distance
                // over that card's outlets. The first outlet sets the starting value and each
                // later one replaces it only when strictly smaller, so outlets at 3.2, 1.5 and 2.0
                // km give 1.5. A card with no outlets keeps 0 and so sorts ahead of every card
                // whose closest outlet is farther than 0 km.
                for (int i = 0; i < walletcards.size(); i++) {
                    outletlist = walletcards.get(i).getOutletList();
                    smallestdistance = 0;
                    for (int j = 0; j < outletlist.size(); j++) {

                        if (j == 0) {
                            smallestdistance = getLocationDistance(CommonUtil.locallatitude, CommonUtil.locallongitude, outletlist.get(j).getOutletLatitude(), outletlist.get(j).getOutletLongitude(), "K");
                        } else {

                            // The distance is computed once for the comparison and again, with the
                            // same inputs, for the assignment.
                            if (smallestdistance > getLocationDistance(CommonUtil.locallatitude, CommonUtil.locallongitude, outletlist.get(j).getOutletLatitude(), outletlist.get(j).getOutletLongitude(), "K")) {
                                smallestdistance = getLocationDistance(CommonUtil.locallatitude, CommonUtil.locallongitude, outletlist.get(j).getOutletLatitude(), outletlist.get(j).getOutletLongitude(), "K");
                            }

                        }
                    }
                    distances.add(smallestdistance);
                }

                Program tempProgram;
                double tempDistance;
                // Bubble sort that moves each card together with its distance so both lists stay
                // aligned: each of the n outer passes swaps neighbours whose left distance is
                // larger, and n passes are enough to leave the list ascending. The strict
                // comparison never swaps equal distances, so ties keep their database order.
                // Distances 5, 1, 3 become 1, 3, 5 after the first pass.
                for (int i = 0; i < walletcards.size(); i++) {

                    for (int j = 1; j < walletcards.size(); j++) {

                        if (distances.get(j - 1) > distances.get(j)) {

                            tempProgram = walletcards.get(j - 1);
                            tempDistance = distances.get(j - 1);

                            walletcards.set(j - 1, walletcards.get(j));
                            distances.set(j - 1, distances.get(j));

                            walletcards.set(j, tempProgram);
                            distances.set(j, tempDistance);

                        }
                    }

                }

            }

            // Vouchers go through the same closest-outlet computation and bubble sort as the
            // cards, using their own distance list.
            walletvouchers = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_type = ?", String.valueOf(CommonUtil.CONSUMER_ID), "3");

            if (!walletvouchers.isEmpty()) {

                List<Double> distances = new ArrayList<Double>();
                List<ParticipatingOutlet> outletlist;
                double smallestdistance;

                for (int i = 0; i < walletvouchers.size(); i++) {
                    outletlist = walletvouchers.get(i).getOutletList();
                    smallestdistance = 0;
                    for (int j = 0; j < outletlist.size(); j++) {

                        if (j == 0) {
                            smallestdistance = getLocationDistance(CommonUtil.locallatitude, CommonUtil.locallongitude, outletlist.get(j).getOutletLatitude(), outletlist.get(j).getOutletLongitude(), "K");
                        } else {

                            if (smallestdistance > getLocationDistance(CommonUtil.locallatitude, CommonUtil.locallongitude, outletlist.get(j).getOutletLatitude(), outletlist.get(j).getOutletLongitude(), "K")) {
                                smallestdistance = getLocationDistance(CommonUtil.locallatitude, CommonUtil.locallongitude, outletlist.get(j).getOutletLatitude(), outletlist.get(j).getOutletLongitude(), "K");
                            }

                        }
                    }
                    distances.add(smallestdistance);
                }

                Program tempProgram;
                double tempDistance;
                for (int i = 0; i < walletvouchers.size(); i++) {

                    for (int j = 1; j < walletvouchers.size(); j++) {

                        if (distances.get(j - 1) > distances.get(j)) {

                            tempProgram = walletvouchers.get(j - 1);
                            tempDistance = distances.get(j - 1);

                            walletvouchers.set(j - 1, walletvouchers.get(j));
                            distances.set(j - 1, distances.get(j));

                            walletvouchers.set(j, tempProgram);
                            distances.set(j, tempDistance);

                        }
                    }

                }

            }

        } else if (CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("Newest") || CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("最新順")) {

            // Newest: the database orders both lists by download_date descending, so no sorting is
            // done in Java.
            walletcards = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_type <> ? ORDER BY download_date DESC", String.valueOf(CommonUtil.CONSUMER_ID), "3");

            walletvouchers = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_type = ? ORDER BY download_date DESC", String.valueOf(CommonUtil.CONSUMER_ID), "3");

        } else if (CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("Expiring") || CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("失効順")) {

            // Expiring: cards are loaded unsorted, each expiry string is turned into a number by
            // CommonUtil.getDateDifference against today's date, and the cards are sorted
            // ascending on that number.
            walletcards = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_type <> ?", String.valueOf(CommonUtil.CONSUMER_ID), "3");

            if (!walletcards.isEmpty()) {

                // dateToday is the current time formatted and parsed back through dd-MM-yyyy,
                // which drops the time of day so it lines up with expiry strings that carry only a
                // date.
                DateFormat dd = new SimpleDateFormat("dd-MM-yyyy");
                Date dateProgram = new Date();
                Date dateToday = null;
                try {
                    dateToday = dd.parse(dd.format(dateProgram));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // One value per card, index-aligned with walletcards. SimpleDateFormat is lenient
                // by default and parse(String) stops once the pattern is matched, so out-of-range
                // day or month numbers roll over instead of failing, and trailing text after the
                // date is ignored.
                List<Long> expirydays = new ArrayList<Long>();
                for (int i = 0; i < walletcards.size(); i++) {

                    try {
                        // If an expiry string does not parse, the card sorts after every card
                        // with a readable expiry date.
                        dateProgram = dd.parse(walletcards.get(i).getProgramExpiryDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                        dateProgram = null;
                    }

                    // Several unreadable dates all get Long.MAX_VALUE, and with the strict
                    // comparison below they keep their database order among themselves.
                    expirydays.add(dateProgram == null ? Long.MAX_VALUE : CommonUtil.getDateDifference(dateToday, dateProgram));

                }

                Program tempProgram;
                long tempDays;
                // Same bubble sort as the distance case, carrying each card's number with it so
                // both lists stay aligned and the smallest value comes first.
                for (int i = 0; i < walletcards.size(); i++) {

                    for (int j = 1; j < walletcards.size(); j++) {

                        if (expirydays.get(j - 1) > expirydays.get(j)) {

                            tempProgram = walletcards.get(j - 1);
                            tempDays = expirydays.get(j - 1);

                            walletcards.set(j - 1, walletcards.get(j));
                            expirydays.set(j - 1, expirydays.get(j));

                            walletcards.set(j, tempProgram);
                            expirydays.set(j, tempDays);

                        }
                    }

                }

            }

            // Vouchers repeat the card steps with their own formatter, today's date and number
            // list.
            walletvouchers = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_type = ?", String.valueOf(CommonUtil.CONSUMER_ID), "3");

            if (!walletvouchers.isEmpty()) {
                DateFormat dd = new SimpleDateFormat("dd-MM-yyyy");
                Date dateProgram = new Date();
                Date dateToday = null;
                try {
                    dateToday = dd.parse(dd.format(dateProgram));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                List<Long> expirydays = new ArrayList<Long>();
                for (int i = 0; i < walletvouchers.size(); i++) {

                    try {
                        dateProgram = dd.parse(walletvouchers.get(i).getProgramExpiryDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                        dateProgram = null;
                    }

                    expirydays.add(dateProgram == null ? Long.MAX_VALUE : CommonUtil.getDateDifference(dateToday, dateProgram));

                }

                Program tempProgram;
                long tempDays;
                for (int i = 0; i < walletvouchers.size(); i++) {

                    for (int j = 1; j < walletvouchers.size(); j++) {

                        if (expirydays.get(j - 1) > expirydays.get(j)) {

                            tempProgram = walletvouchers.get(j - 1);
                            tempDays = expirydays.get(j - 1);

                            walletvouchers.set(j - 1, walletvouchers.get(j));
                            expirydays.set(j - 1, expirydays.get(j));

                            walletvouchers.set(j, tempProgram);
                            expirydays.set(j, tempDays);

                        }
                    }

                }

            }

        } else if (CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("Brand A-Z") || CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("店舗名順→")) {

            // Brand A-Z and Z-A: the database orders both lists by merchant_name, ascending or
            // descending, so no sorting happens in Java.
            walletcards = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_type <> ? ORDER BY merchant_name ASC", String.valueOf(CommonUtil.CONSUMER_ID), "3");
            walletvouchers = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_type = ? ORDER BY merchant_name ASC", String.valueOf(CommonUtil.CONSUMER_ID), "3");

        } else if (CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("Brand Z-A") || CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("店舗名順←")) {

            walletcards = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_type <> ? ORDER BY merchant_name DESC", String.valueOf(CommonUtil.CONSUMER_ID), "3");
            walletvouchers = Program.findWithQuery(Program.class, "Select * from Program where consumer_id = ? AND program_type = ? ORDER BY merchant_name DESC", String.valueOf(CommonUtil.CONSUMER_ID), "3");

        }

        // Each shared list is cleared and refilled instead of being replaced, so any code holding
        // a reference to these list objects sees the new contents.
        CommonUtil.WALLETCARDLIST.clear();
        CommonUtil.WALLETCARDLIST.addAll(walletcards);
        CommonUtil.WALLETVOUCHERLIST.clear();
        CommonUtil.WALLETVOUCHERLIST.addAll(walletvouchers);
        CommonUtil.WALLETLIST.clear();
        CommonUtil.WALLETLIST.addAll(wallet);

    }

    //countries
    public String getMobileCountry(String CountryCode) {

        // Looks up the Country row whose countrycode equals the argument, for example "65" for the
        // Singapore entry seeded below, and stores its name in CommonUtil.SELECTEDCOUNTRYNAME.
        List<Country> country = Country.findWithQuery(Country.class, "SELECT * FROM Country WHERE countrycode = ?", CountryCode);

        // When no row matches, the shared name keeps its earlier value and that is what gets
        // returned; a code held by several rows, such as "1", takes the name of whichever row the
        // query returns first.
        if (!country.isEmpty()) {
            CommonUtil.SELECTEDCOUNTRYNAME = country.get(0).getCountryName();
        }

        return CommonUtil.SELECTEDCOUNTRYNAME;
    }

    /**
     * Fills the shared country lists, reseeding both tables from the hard-coded entries when
     * CommonUtil.NEWONPOKET is set and otherwise seeding only a table that is empty.
     */
    public void getAllCountries() {

        // Both tables are wiped before seeding, so a repeated call with the flag set replaces the
        // rows rather than adding a second copy of each.
        if (CommonUtil.NEWONPOKET) {
            Country.deleteAll(Country.class);
            CountryPoket.deleteAll(CountryPoket.class);

            addAllCountries();
            addPoketCountries();


        } else {
            List<Country> countries = Country.findWithQuery(Country.class, "SELECT * FROM Country");

            // An empty table is seeded, and addAllCountries fills COUNTRYLIST itself when it
            // reloads the table; otherwise the stored rows are copied into the list.
            if (countries.isEmpty()) {
                addAllCountries();
            } else {
                CommonUtil.COUNTRYLIST.clear();
                CommonUtil.COUNTRYLIST.addAll(countries);
            }

            //POKETCOUNTRY
            List<CountryPoket> pcountries = CountryPoket.findWithQuery(CountryPoket.class, "SELECT * FROM Country_Poket");

            // Stored Country_Poket rows are copied into new Country objects so COUNTRYPOKETLIST
            // holds the same type as COUNTRYLIST; the SQL table name is Country_Poket while the
            // class is CountryPoket.
            if (pcountries.isEmpty()) {
                addPoketCountries();
            } else {
                CommonUtil.COUNTRYPOKETLIST.clear();
                Country country = null;
                for (CountryPoket countrypoket:pcountries) {
                    country = new Country(countrypoket.getCountryId(), countrypoket.getCountryName(), countrypoket.getCountryCode(), countrypoket.getCountryShortCode(), countrypoket.getCountryCurrencyCode());
                    CommonUtil.COUNTRYPOKETLIST.add(country);
                }
            }


        }
    }

    /**
     * Inserts the full country table with one save per row; each Country takes ID, name, the code
     * stored in countrycode, a two-letter code and a currency code, in the order the
     * CountryPoket-to-Country copies in this class also use.
     */
    private void addAllCountries() {

        Country country = new Country("1", "Afghanistan", "93", "AF", "AFN");
        country.save();

        country = new Country("2", "Albania", "355", "AL", "ALL");
        country.save();

        country = new Country("3", "Algeria", "213", "DZ", "DZD");
        country.save();

        country = new Country("4", "American Samoa", "1684", "AS", "USD");
        country.save();

        country = new Country("5", "Andorra", "376", "AD", "EUR");
        country.save();

        country = new Country("6", "Angola", "244", "AO", "AOA");
        country.save();

        country = new Country("7", "Anguilla", "1264", "AI", "XCD");
        country.save();

        country = new Country("8", "Antarctica", "672", "AQ", "");
        country.save();

        country = new Country("9", "Antigua and Barbuda", "1268", "AG", "XCD");
        country.save();

        country = new Country("10", "Argentina", "54", "AR", "ARS");
        country.save();

        country = new Country("11", "Armenia", "374", "AM", "AMD");
        country.save();

        country = new Country("12", "Aruba", "297", "AW", "AWG");
        country.save();

        country = new Country("13", "Australia", "61", "AU", "AUD");
        country.save();

        country = new Country("14", "Austria", "43", "AT", "EUR");
        country.save();

        country = new Country("15", "Azerbaijan", "994", "AZ", "AZN");
        country.save();

        country = new Country("16", "Bahamas", "1242", "BS", "BSD");
        country.save();

        country = new Country("17", "Bahrain", "973", "BH", "BHD");
        country.save();

        country = new Country("18", "Bangladesh", "880", "BD", "BDT");
        country.save();

        country = new Country("19", "Barbados", "1246", "BB", "BBD");
        country.save();

        country = new Country("20", "Belarus", "375", "BY", "BYR");
        country.save();

        country = new Country("21", "Belgium", "32", "BE", "EUR");
        country.save();

        country = new Country("22", "Belize", "501", "BZ", "BZD");
        country.save();

        country = new Country("23", "Benin", "229", "BJ", "XOF");
        country.save();

        country = new Country("24", "Bermuda", "1441", "BM", "BMD");
        country.save();

        country = new Country("25", "Bhutan", "975", "BT", "BTN");
        country.save();

        country = new Country("26", "Bolivia", "591", "BO", "BOB");
        country.save();

        country = new Country("27", "Bosnia and Herzegovina", "387", "BA", "BAM");
        country.save();

        country = new Country("28", "Botswana", "267", "BW", "BWP");
        country.save();

        country = new Country("29", "Brazil", "55", "BR", "BRL");
        country.save();

        country = new Country("30", "British Indian Ocean Territory", "246", "IO", "USD");
        country.save();

        country = new Country("31", "Brunei", "673", "BN", "BND");
        country.save();

        country = new Country("32", "Bulgaria", "359", "BG", "BGN");
        country.save();

        country = new Country("33", "Burkina Faso", "226", "BF", "XOF");
        country.save();

        country = new Country("34", "Burundi", "257", "BI", "BIF");
        country.save();

        country = new Country("35", "Cambodia", "855", "KH", "KHR");
        country.save();

        country = new Country("36", "Cameroon", "237", "CM", "XAF");
        country.save();

        country = new Country("37", "Canada", "1", "CA", "CAD");
        country.save();

        country = new Country("38", "Cape Verde", "238", "CV", "CVE");
        country.save();

        country = new Country("39", "Cayman Islands", "1345", "KY", "KYD");
        country.save();

        country = new Country("40", "Central African Republic", "236", "CF", "XAF");
        country.save();

        country = new Country("41", "Chad", "235", "TD", "XAF");
        country.save();

        country = new Country("42", "Chile", "56", "CL", "CLP");
        country.save();

        country = new Country("43", "China", "86", "CN", "CNY");
        country.save();

        country = new Country("44", "Christmas Island", "61", "CX", "AUD");
        country.save();

        country = new Country("45", "Cocos (Keeling) Islands", "61", "CC", "AUD");
        country.save();

        country = new Country("46", "Colombia", "57", "CO", "COP");
        country.save();

        country = new Country("47", "Comoros", "269", "KM", "KMF");
        country.save();

        country = new Country("48", "Congo", "242", "CG", "XAF");
        country.save();

        country = new Country("49", "Cook Islands", "682", "CK", "NZD");
        country.save();

        country = new Country("50", "Costa Rica", "506", "CR", "CRC");
        country.save();

        country = new Country("51", "Cotedivoire", "225", "CI", "XOF");
        country.save();

        country = new Country("52", "Croatia", "385", "HR", "HRK");
        country.save();

        country = new Country("53", "Cuba", "53", "CU", "CUP");
        country.save();

        country = new Country("54", "Cyprus", "357", "CY", "CYP");
        country.save();

        country = new Country("55", "Czech Republic", "420", "CZ", "CZK");
        country.save();

        country = new Country("56", "Democratic Republic of the Congo", "243", "CD", "CDF");
        country.save();

        country = new Country("57", "Denmark", "45", "DK", "DKK");
        country.save();

        country = new Country("58", "Djibouti", "253", "DJ", "DJF");
        country.save();

        country = new Country("59", "Dominica", "1767", "DM", "XCD");
        country.save();

        country = new Country("60", "Dominican Republic", "1809", "DO", "DOP");
        country.save();

        country = new Country("61", "Ecuador", "593", "EC", "USD");
        country.save();

        country = new Country("62", "Egypt", "20", "EG", "EGP");
        country.save();

        country = new Country("63", "El Salvador", "503", "SV", "SVC");
        country.save();

        country = new Country("64", "Equatorial Guinea", "240", "GQ", "XAF");
        country.save();

        country = new Country("65", "Eritrea", "291", "ER", "ERN");
        country.save();

        country = new Country("66", "Estonia", "372", "EE", "EUR");
        country.save();

        country = new Country("67", "Ethiopia", "251", "ET", "ETB");
        country.save();

        country = new Country("68", "Falkland Islands (Malvinas)", "500", "FK", "FKP");
        country.save();

        country = new Country("69", "Faroe Islands", "298", "FO", "DKK");
        country.save();

        country = new Country("70", "Fiji", "679", "FJ", "FJD");
        country.save();

        country = new Country("71", "Finland", "358", "FI", "EUR");
        country.save();

        country = new Country("72", "France", "33", "FR", "EUR");
        country.save();

        country = new Country("73", "French Guiana", "594", "GF", "EUR");
        country.save();

        country = new Country("74", "French Polynesia", "689", "PF", "XPF");
        country.save();

        country = new Country("75", "Gabon", "241", "GA", "XAF");
        country.save();

        country = new Country("76", "Gambia", "220", "GM", "GMD");
        country.save();

        country = new Country("77", "Georgia", "995", "GE", "GEL");
        country.save();

        country = new Country("78", "Germany", "49", "DE", "EUR");
        country.save();

        country = new Country("79", "Ghana", "233", "GH", "GHS");
        country.save();

        country = new Country("80", "Gibraltar", "350", "GI", "GIP");
        country.save();

        country = new Country("81", "Greece", "30", "GR", "EUR");
        country.save();

        country = new Country("82", "Greenland", "299", "GL", "DKK");
        country.save();

        country = new Country("83", "Grenada", "1473", "GD", "XCD");
        country.save();

        country = new Country("84", "Guadaloupe", "590", "GP", "EUR");
        country.save();

        country = new Country("85", "Guam", "1671", "GU", "USD");
        country.save();

        country = new Country("86", "Guatemala", "502", "GT", "GTQ");
        country.save();

        country = new Country("87", "Guinea", "224", "GN", "GNF");
        country.save();

        country = new Country("88", "Guinea-Bissau", "245", "GW", "GWP");
        country.save();

        country = new Country("89", "Guyana", "592", "GY", "GYD");
        country.save();

        country = new Country("90", "Haiti", "509", "HT", "HTG");
        country.save();

        country = new Country("91", "Honduras", "504", "HN", "HNL");
        country.save();

        country = new Country("92", "Hong Kong", "852", "HK", "HKD");
        country.save();

        country = new Country("93", "Hungary", "36", "HU", "HUF");
        country.save();

        country = new Country("94", "Iceland", "354", "IS", "ISK");
        country.save();

        country = new Country("95", "India", "91", "IN", "INR");
        country.save();

        country = new Country("96", "Indonesia", "62", "ID", "IDR");
        country.save();

        country = new Country("97", "Iran", "98", "IR", "IRR");
        country.save();

        country = new Country("98", "Iraq", "964", "IQ", "IQD");
        country.save();

        country = new Country("99", "Ireland", "353", "IE", "EUR");
        country.save();

        country = new Country("100", "Isle of Man", "44", "IM", "GBP");
        country.save();

        country = new Country("101", "Israel", "972", "IL", "ILS");
        country.save();

        country = new Country("102", "Italy", "39", "IT", "EUR");
        country.save();

        country = new Country("103", "Jamaica", "1876", "JM", "JMD");
        country.save();

        country = new Country("104", "Japan", "81", "JP", "JPY");
        country.save();

        country = new Country("105", "Jordan", "962", "JO", "JOD");
        country.save();

        country = new Country("106", "Kazakhstan", "7", "KZ", "KZT ");
        country.save();

        country = new Country("107", "Kenya", "254", "KE", "KES");
        country.save();

        country = new Country("108", "Kiribati", "686", "KI", "AUD");
        country.save();

        country = new Country("109", "Kuwait", "965", "KW", "KWD");
        country.save();

        country = new Country("110", "Kyrgyzstan", "996", "KG", "KGS");
        country.save();

        country = new Country("111", "Laos", "856", "LA", "LAK");
        country.save();

        country = new Country("112", "Latvia", "371", "LV", "LVL");
        country.save();

        country = new Country("113", "Lebanon", "961", "LB", "LBP");
        country.save();

        country = new Country("114", "Lesotho", "266", "LS", "LSL");
        country.save();

        country = new Country("115", "Liberia", "231", "LR", "LRD");
        country.save();

        country = new Country("116", "Libya", "218", "LY", "LYD");
        country.save();

        country = new Country("117", "Liechtenstein", "423", "LI", "CHF");
        country.save();

        country = new Country("118", "Lithuania", "370", "LT", "LTL");
        country.save();

        country = new Country("119", "Luxembourg", "352", "LU", "EUR");
        country.save();

        country = new Country("120", "Macao", "853", "MO", "MOP");
        country.save();

        country = new Country("121", "Macedonia", "389", "MK", "MKD");
        country.save();

        country = new Country("122", "Madagascar", "261", "MG", "MGA");
        country.save();

        country = new Country("123", "Malawi", "265", "MW", "MWK");
        country.save();

        country = new Country("124", "Malaysia", "60", "MY", "MYR");
        country.save();

        country = new Country("125", "Maldives", "960", "MV", "MVR");
        country.save();

        country = new Country("126", "Mali", "223", "ML", "XOF");
        country.save();

        country = new Country("127", "Malta", "356", "MT", "EUR");
        country.save();

        country = new Country("128", "Marshall Islands", "692", "MH", "USD");
        country.save();

        country = new Country("129", "Martinique", "596", "MQ", "EUR");
        country.save();

        country = new Country("130", "Mauritania", "222", "MR", "MRO");
        country.save();

        country = new Country("131", "Mauritius", "230", "MU", "MUR");
        country.save();

        country = new Country("132", "Mayotte", "262", "YT", "EUR");
        country.save();

        country = new Country("133", "Mexico", "52", "MX", "MXN");
        country.save();

        country = new Country("134", "Micronesia", "691", "FM", "USD");
        country.save();

        country = new Country("135", "Moldava", "373", "MD", "MDL");
        country.save();

        country = new Country("136", "Monaco", "377", "MC", "EUR");
        country.save();

        country = new Country("137", "Mongolia", "976", "MN", "MNT");
        country.save();

        country = new Country("138", "Montenegro", "382", "ME", "EUR");
        country.save();

        country = new Country("139", "Montserrat", "1664", "MS", "XCD");
        country.save();

        country = new Country("140", "Morocco", "212", "MA", "MAD");
        country.save();

        country = new Country("141", "Mozambique", "258", "MZ", "MZN");
        country.save();

        country = new Country("142", "Myanmar", "95", "MM", "MMK");
        country.save();

        country = new Country("143", "Namibia", "264", "NA", "NAD");
        country.save();

        country = new Country("144", "Nauru", "674", "NR", "AUD");
        country.save();

        country = new Country("145", "Nepal", "977", "NP", "NPR");
        country.save();

        // IDs 147 and 146 are inserted out of numeric order, as are 227 and 226 further down; the
        // reload at the end has no ORDER BY, so COUNTRYLIST follows the database's order rather
        // than these IDs.
        country = new Country("147", "Netherlands Antilles", "599", "", "ANG");
        country.save();

        country = new Country("146", "Netherlands", "31", "NL", "EUR");
        country.save();

        country = new Country("148", "New Caledonia", "687", "NC", "XPF");
        country.save();

        country = new Country("149", "New Zealand", "64", "NZ", "NZD");
        country.save();

        country = new Country("150", "Nicaragua", "505", "NI", "NIO");
        country.save();

        country = new Country("151", "Niger", "227", "NE", "XOF");
        country.save();

        country = new Country("152", "Nigeria", "234", "NG", "NGN");
        country.save();

        country = new Country("153", "Niue", "683", "NU", "NZD");
        country.save();

        country = new Country("154", "Norfolk Island", "672", "NF", "AUD");
        country.save();

        country = new Country("155", "North Korea", "850", "", "KPW");
        country.save();

        country = new Country("156", "Northern Mariana Islands", "1670", "MP", "USD");
        country.save();

        country = new Country("157", "Norway", "47", "NO", "NOK");
        country.save();

        country = new Country("158", "Oman", "968", "OM", "OMR");
        country.save();

        country = new Country("159", "Pakistan", "92", "PK", "PKR");
        country.save();

        country = new Country("160", "Palau", "680", "PW", "USD");
        country.save();

        country = new Country("161", "Palestinian Territory", "970", "PS", "");
        country.save();

        country = new Country("162", "Panama", "507", "PA", "PAB");
        country.save();

        country = new Country("163", "Papua New Guinea", "675", "PG", "PGK");
        country.save();

        country = new Country("164", "Paraguay", "595", "PY", "PYG");
        country.save();

        country = new Country("165", "Peru", "51", "PE", "PEN");
        country.save();

        country = new Country("166", "Philippine", "63", "PH", "PHP");
        country.save();

        country = new Country("167", "Pitcairn", "870", "PN", "NZD");
        country.save();

        country = new Country("168", "Poland", "48", "PL", "PLN");
        country.save();

        country = new Country("169", "Portugal", "351", "PT", "EUR");
        country.save();

        country = new Country("170", "Puerto Rico", "1", "PR", "USD");
        country.save();

        country = new Country("171", "Qatar", "974", "QA", "QAR");
        country.save();

        country = new Country("172", "Reunion", "262", "RE", "EUR");
        country.save();

        country = new Country("173", "Romania", "40", "RO", "RON");
        country.save();

        country = new Country("174", "Russia", "7", "RU", "RUB");
        country.save();

        country = new Country("175", "Rwanda", "250", "RW", "RWF");
        country.save();

        country = new Country("176", "Saint Barthelemy", "590", "BL", "EUR");
        country.save();

        country = new Country("177", "Saint Helena", "290", "SH", "SHP");
        country.save();

        country = new Country("178", "Saint Kitts and Nevis", "1869", "KN", "XCD");
        country.save();

        country = new Country("179", "Saint Lucia", "1758", "LC", "XCD");
        country.save();

        country = new Country("180", "Saint Martin", "1599", "MF", "EUR");
        country.save();

        country = new Country("181", "Saint Pierre and Miquelon", "508", "PM", "EUR");
        country.save();

        country = new Country("182", "Saint Vincent and the Grenadines", "1784", "VC", "XCD");
        country.save();

        country = new Country("183", "Samoa", "685", "WS", "WST");
        country.save();

        country = new Country("184", "San Marino", "378", "SM", "EUR");
        country.save();

        country = new Country("185", "Sao Tome and Principe", "239", "ST", "STD");
        country.save();

        country = new Country("186", "Saudi Arabia", "966", "SA", "SAR");
        country.save();

        country = new Country("187", "Senegal", "221", "SN", "XOF");
        country.save();

        country = new Country("188", "Serbia", "381", "RS", "RSD");
        country.save();

        country = new Country("189", "Seychelles", "248", "SC", "SCR");
        country.save();

        country = new Country("190", "Sierra Leone", "232", "SL", "SLL");
        country.save();

        country = new Country("191", "Singapore", "65", "SG", "SGD");
        country.save();

        country = new Country("192", "Slovakia", "421", "SK", "EUR");
        country.save();

        country = new Country("193", "Slovenia", "386", "SI", "EUR");
        country.save();

        country = new Country("194", "Solomon Islands", "677", "SB", "SBD");
        country.save();

        country = new Country("195", "Somalia", "252", "SO", "SOS");
        country.save();

        country = new Country("196", "South Africa", "27", "ZA", "ZAR");
        country.save();

        country = new Country("197", "South Georgia and the South Sandwich Islands", "500", "GS", "");
        country.save();

        country = new Country("198", "South Korea", "82", "", "");
        country.save();

        country = new Country("199", "Spain", "34", "ES", "EUR");
        country.save();

        country = new Country("200", "Sri Lanka", "94", "LK", "LKR");
        country.save();

        country = new Country("201", "Sudan", "249", "SD", "SDG");
        country.save();

        country = new Country("202", "Suriname", "597", "SR", "SRD");
        country.save();

        country = new Country("203", "Svalbard and Jan Mayen", "47", "SJ", "NOK");
        country.save();

        country = new Country("204", "Swaziland", "268", "SZ", "SZL");
        country.save();

        country = new Country("205", "Sweden", "46", "SE", "SEK");
        country.save();

        country = new Country("206", "Switzerland", "41", "CH", "CHF");
        country.save();

        country = new Country("207", "Syria", "963", "SY", "SYP");
        country.save();

        country = new Country("208", "Taiwan", "886", "TW", "TWD");
        country.save();

        country = new Country("209", "Tajikistan", "992", "TJ", "TJS");
        country.save();

        country = new Country("210", "Tanzania", "255", "TZ", "TZS");
        country.save();

        country = new Country("211", "Thailand", "66", "TH", "THB");
        country.save();

        country = new Country("212", "Timor-Leste", "670", "TL", "USD");
        country.save();

        country = new Country("213", "Togo", "228", "TG", "XOF");
        country.save();

        country = new Country("214", "Tokelau", "690", "TK", "NZD");
        country.save();

        country = new Country("215", "Tonga", "676", "TO", "TOP");
        country.save();

        country = new Country("216", "Trinidad and Tobago", "1868", "TT", "TTD");
        country.save();

        country = new Country("217", "Tunisia", "216", "TN", "TND");
        country.save();

        country = new Country("218", "Turkey", "90", "TR", "TRY");
        country.save();

        country = new Country("219", "Turkmenistan", "993", "TM", "TMM");
        country.save();

        country = new Country("220", "Turks and Caicos Islands", "1649", "TC", "USD");
        country.save();

        country = new Country("221", "Tuvalu", "688", "TV", "AUD");
        country.save();

        country = new Country("222", "Uganda", "256", "UG", "UGX");
        country.save();

        country = new Country("223", "Ukraine", "380", "UA", "UAH");
        country.save();

        country = new Country("224", "United Arab Emirates", "971", "AE", "AED");
        country.save();

        country = new Country("225", "United Kingdom", "44", "GB", "GBP");
        country.save();

        country = new Country("227", "United States Minor Outlying Islands", "808", "UM", "USD");
        country.save();

        // United States shares code "1" with Canada and Puerto Rico, so lookups by that code match
        // several rows and use the first one returned.
        country = new Country("226", "United States", "1", "US", "USD");
        country.save();

        country = new Country("228", "Uruguay", "598", "UY", "UYU");
        country.save();

        country = new Country("229", "Uzbekistan", "998", "UZ", "UZS");
        country.save();

        country = new Country("230", "Vanuatu", "678", "VU", "VUV");
        country.save();

        country = new Country("231", "Vatican City", "39", "", "");
        country.save();

        country = new Country("232", "Venezuela", "58", "VE", "VEF");
        country.save();

        country = new Country("233", "Vietnam", "84", "VN", "VND");
        country.save();

        country = new Country("234", "Virgin Islands, British", "1284", "VG", "USD");
        country.save();

        country = new Country("235", "Virgin Islands, US", "1340", "VI", "USD");
        country.save();

        country = new Country("236", "Wallis and Futuna", "681", "WF", "XPF");
        country.save();

        country = new Country("237", "Western Sahara", "212", "EH", "MAD");
        country.save();

        country = new Country("238", "Yemen", "967", "YE", "YER");
        country.save();

        country = new Country("239", "Zambia", "260", "ZM", "ZMK");
        country.save();

        country = new Country("240", "Zimbabwe", "263", "ZW", "ZWD");
        country.save();


        // Reloads the seeded table so COUNTRYLIST holds the rows as stored; the save calls alone
        // do not touch the shared list.
        List<Country> countries = Country.findWithQuery(Country.class, "SELECT * FROM Country");
        CommonUtil.COUNTRYLIST.clear();
        CommonUtil.COUNTRYLIST.addAll(countries);
    }

    /**
     * Seeds the smaller Country_Poket table with entries whose IDs and values repeat rows of the
     * full table, Singapore being ID 191 in both, then mirrors them into COUNTRYPOKETLIST as
     * Country objects.
     */
    private void addPoketCountries() {

        CountryPoket country = new CountryPoket("13", "Australia", "61", "AU", "AUD");
        country.save();

        country = new CountryPoket("37", "Canada", "1", "CA", "CAD");
        country.save();

        country = new CountryPoket("96", "Indonesia", "62", "ID", "IDR");
        country.save();

        country = new CountryPoket("98", "Iraq", "964", "IQ", "IQD");
        country.save();

        country = new CountryPoket("124", "Malaysia", "60", "MY", "MYR");
        country.save();

        country = new CountryPoket("149", "New Zealand", "64", "NZ", "NZD");
        country.save();

        country = new CountryPoket("152", "Nigeria", "234", "NG", "NGN");
        country.save();

        country = new CountryPoket("191", "Singapore", "65", "SG", "SGD");
        country.save();

        country = new CountryPoket("211", "Thailand", "66", "TH", "THB");
        country.save();

        country = new CountryPoket("226", "United States", "1", "US", "USD");
        country.save();

        country = new CountryPoket("233", "Vietnam", "84", "VN", "VND");
        country.save();

        List<CountryPoket> pcountries = CountryPoket.findWithQuery(CountryPoket.class, "SELECT * FROM Country_Poket");

        // COUNTRYPOKETLIST is cleared only when the reload returns rows, so an empty result leaves
        // its earlier contents in place.
        if (!pcountries.isEmpty()) {
            CommonUtil.COUNTRYPOKETLIST.clear();
            Country countryp = null;
            for (CountryPoket countrypoket:pcountries) {
                countryp = new Country(countrypoket.getCountryId(), countrypoket.getCountryName(), countrypoket.getCountryCode(), countrypoket.getCountryShortCode(), countrypoket.getCountryCurrencyCode());
                CommonUtil.COUNTRYPOKETLIST.add(countryp);
            }
        }

    }

    /**
     * Returns the Country_Poket row for a code as a new Country, or null when the code is only in
     * the full table or nowhere: "65" gives Singapore, "93" gives null, and "1" matches both
     * Canada and United States, of which only the first row returned is used.
     */
    public Country checkCountry(String CountryCode) {

        List<CountryPoket> ctrylst = CountryPoket.findWithQuery(CountryPoket.class, "SELECT * FROM Country_Poket WHERE countrycode = ?", CountryCode);

        if (!ctrylst.isEmpty()) {
            return new Country(ctrylst.get(0).getCountryId(), ctrylst.get(0).getCountryName(), ctrylst.get(0).getCountryCode(), ctrylst.get(0).getCountryShortCode(), ctrylst.get(0).getCountryCurrencyCode());
        }

        return null;
    }

    /**
     * Great-circle distance by the spherical law of cosines: the cosine of the central angle comes
     * from both latitudes and the longitude difference, acos turns it into an angle, and that
     * angle in degrees times 60 nautical miles per degree times 1.1515 gives statute miles.
     */
    private static double getLocationDistance(double lat1, double lon1, double lat2, double lon2, String unit) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // For two identical points rounding can push the cosine just above 1, so it is capped
        // at 1 before acos.
        dist = Math.min(dist, 1.0);
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        // Two points on the equator one degree of longitude apart give cos 1°, an angle of 1°, 60
        // × 1.1515 = 69.09 miles, and with "K" 69.09 × 1.609344 ≈ 111.19 km.
        dist = dist * 60 * 1.1515;
        // "K" converts miles to kilometres and "N" to nautical miles; any other unit string leaves
        // the result in miles. Every call in getDataFromDB passes "K".
        if (unit.equals("K")) {
            dist = dist * 1.609344;
        } else if (unit.equals("N")) {
            dist = dist * 0.8684;
        }
        return (dist);
    }

    /**
     * Degrees to radians, so 180 gives π; Math.sin and Math.cos take radians.
     */
    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /**
     * Radians back to degrees, the inverse of deg2rad, so the 60-per-degree factor can be applied.
     */
    private static double rad2deg(double rad) {
        return (rad * 180 / Math.PI);
    }

}
