package com.mimefen.kara;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Shared state and helpers of the whole app: the server address and session, the status of the
 * last request, the shared lists and the display helpers.
 */
public class Constant {

    //---------------------------------------------------------Server
    // The backend; on this machine its stand-in in stubs/ (README.md).
    public static String baseUrl = "http://127.0.0.1:8000/";
    /**
     * Unlike baseUrl, this has no trailing "/". Media paths from the server, such as userUpload's
     * avatar, are joined to it.
     */
    public static String baseMediaUrl = "http://127.0.0.1:8000";

    // Status of the last request, written by every service.
    public static int responseCode;
    /**
     * The services compare responseCode with these. A value of 0 means the request got no reply at
     * all.
     */
    public static final int success = 200;
    public static final int created = 201;
    public static final int noContent = 204;
    public static final int badRequest = 400;
    public static final int unAuthorised = 401;
    public static final int notFound = 404;

    //---------------------------------------------------------Session
    public static String token = "";
    /**
     * Used as the id in paths such as ApiInterface's user/{id}/avatar/.
     */
    public static int userId;
    public static String fcm_token = "";

    //---------------------------------------------------------App
    public static final String platform = "android";
    public static final String versionName = "1.0";
    public static final int versionCode = 1;
    public static final int minAmount = 10000;
    public static final String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    // Grouping with "," whatever the locale, since callers strip "," before parsing.
    public static final DecimalFormat decimalFormat = new DecimalFormat("#,###", new DecimalFormatSymbols(Locale.US));
    public static final int userRegisterRequestCode = 2;

    // The screen that opens the menu, as MainMenu numbers its entries.
    public static final int menuHome = 0;
    public static final int menuProfile = 1;
    public static final int menuSetting = 2;
    public static final int menuHistory = 3;
    public static final int menuFinance = 4;
    public static final int menuGift = 5;
    public static final int menuAbout = 6;

    //---------------------------------------------------------Shared lists
    public static final ArrayList<HashMap<String, String>> my_order_list = new ArrayList<>();
    /**
     * These are final, so everyone holding one shares the same list. Refill a list in place
     * instead of replacing it. ArrayList is not synchronised, so change these from one thread.
     */
    public static final ArrayList<HashMap<String, String>> pending_order_list = new ArrayList<>();
    public static final ArrayList<HashMap<String, String>> my_job_list = new ArrayList<>();
    public static final ArrayList<HashMap<String, String>> pending_job_list = new ArrayList<>();

    //---------------------------------------------------------Banks
    public static final String bank_mellat = "mellat";
    public static final String bank_saman = "saman";

    /**
     * The three arrays are parallel: index i is the same bank in each, and that bank's id is i +
     * 1. A new bank goes in the same position in all three.
     */
    private static final String[] bankNames = {bank_mellat, bank_saman, "melli"};
    private static final String[] bankTitles = {"Mellat", "Saman", "Melli"};
    private static final int[] bankLogos = {R.drawable.bank_mellat, R.drawable.bank_saman, R.drawable.bank_melli};

    /**
     * One map a bank with its "id" (from 1), "name" as the server knows it and "title" to show.
     */
    public static ArrayList<HashMap<String, String>> getBankArray() {
        // A new list is built on each call, so callers may change it. For example, "melli" gets id
        // "3".
        ArrayList<HashMap<String, String>> banks = new ArrayList<>();
        for (int i = 0; i < bankNames.length; i++) {
            HashMap<String, String> bank = new HashMap<>();
            bank.put("id", String.valueOf(i + 1));
            bank.put("name", bankNames[i]);
            bank.put("title", bankTitles[i]);
            banks.add(bank);
        }
        return banks;
    }

    /**
     * The id of the bank of that name, or 0 for an unknown name.
     */
    public static int getBankId(String name) {
        // The match is case-sensitive, and a null name gives 0. For example, getBankId("saman") is
        // 2.
        for (int i = 0; i < bankNames.length; i++)
            if (bankNames[i].equals(name))
                return i + 1;
        return 0;
    }

    /**
     * Turns a server name into its title, so "melli" gives "Melli". An unknown name is returned as
     * given, so "x" gives "x".
     */
    public static String getBankName(String name) {
        int id = getBankId(name);
        return id == 0 ? name : bankTitles[id - 1];
    }

    /**
     * The logo of the bank of that id, or null for an unknown id.
     */
    public static Drawable getBankLogo(Context context, int id) {
        // Ids start at 1, as getBankId returns them. The 0 that getBankId gives for an unknown
        // bank ends here with null.
        if (id < 1 || id > bankLogos.length)
            return null;
        return AppCompatResources.getDrawable(context, bankLogos[id - 1]);
    }

    //---------------------------------------------------------Display
    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * gender must not be null. Any value other than "male" or "female" shows as an empty string.
     */
    public static String getGender(Context context, String gender) {
        if (gender.equals("male"))
            return context.getString(R.string.mr);
        if (gender.equals("female"))
            return context.getString(R.string.mrs);
        return "";
    }

    public static String getSituation(Context context, String situation) {
        // A null situation throws, because a switch on a String calls hashCode. An unknown
        // situation is shown as it came.
        switch (situation) {
            case "ordered":
                return context.getString(R.string.situation_ordered);
            case "accepted":
                return context.getString(R.string.situation_accepted);
            case "doing":
                return context.getString(R.string.situation_doing);
            case "done":
                return context.getString(R.string.situation_done);
            case "paid":
                return context.getString(R.string.situation_paid);
            case "rated":
                return context.getString(R.string.situation_rated);
        }
        return situation;
    }

    //---------------------------------------------------------Files
    /**
     * Saves a camera bitmap as a JPEG in the app's cache and returns its file Uri.
     */
    public static Uri getImageUri(Context context, Bitmap bitmap) {
        // The timestamp gives each capture its own file name. The system may clear the cache dir
        // when space runs low.
        File file = new File(context.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG quality, so the files are large.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.fromFile(file);
    }

    /**
     * The file path of a file Uri, as the cropper returns.
     */
    public static String getRealPathFromURI(Uri uri) {
        // Meant for file: Uris such as the ones getImageUri returns. For a content: Uri, getPath
        // returns the provider's path, not a file.
        return uri.getPath();
    }
}
