/*
 * Reads and writes the app's per-device values in the default SharedPreferences, with one key
 * constant for each value. Text values go through the private getString and setString helpers.
 * Ints and booleans use the matching typed calls, and dates are stored as epoch milliseconds in a
 * long. Each setter ends with apply, so the in-memory value changes at once and a getter called
 * just after sees it, while the disk write happens later. Nothing is cached here: every call
 * fetches the preferences again from the Context it is given.
 */
package com.daltabex.winmoney.ui.View;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

/**
 * Valeurs gardées sur l'appareil, dans les préférences par défaut. Les textes valent "" tant
 * qu'ils ne sont pas enregistrés, les nombres 0, les booléens false et les dates l'époque 0.
 */
public class SaveSharedPreferences {

    /**
     * These strings are the names stored on the device; renaming one leaves the value saved under
     * the old name unread, so an existing install falls back to the default.
     */
    private static final String PREF_USER_ID = "userId";
    private static final String PREF_USER_ID_FA = "userIdFa";
    private static final String PREF_OLD_ID_FA = "oldIdFa";
    private static final String PREF_TOKEN = "token";
    private static final String PREF_CODE = "code";
    private static final String PREF_CREDITS = "credits";
    private static final String PREF_EMAIL = "email";
    private static final String PREF_AGE = "age";
    private static final String PREF_PUSH = "push";
    private static final String PREF_NB_CO = "nbCo";
    private static final String PREF_NB_VIDEO = "nbVideo";
    private static final String PREF_PREMIUM = "premium";
    private static final String PREF_RATE = "rate";
    private static final String PREF_DATE_LAST_CO = "dateLastCo";
    private static final String PREF_DATE_VIDEO = "dateVideo";
    private static final String PREF_TAB_CPL = "tabCpl";

    /**
     * Any Context of the app resolves to the same default file, so an Activity and the Application
     * read and write the same values.
     */
    private static SharedPreferences getSharedPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    private static String getString(Context ctx, String key) {
        return getSharedPreferences(ctx).getString(key, "");
    }

    /**
     * apply returns without waiting for the disk and reports no failure; a value written just
     * before the process dies may not persist.
     */
    private static void setString(Context ctx, String key, String value) {
        getSharedPreferences(ctx).edit().putString(key, value).apply();
    }

    public static String getPrefUserId(Context ctx) {
        return getString(ctx, PREF_USER_ID);
    }

    public static void setPrefUserId(Context ctx, String userId) {
        setString(ctx, PREF_USER_ID, userId);
    }

    /** L'identifiant publicitaire (idfa) de l'appareil. */
    public static String getPrefUserIdFa(Context ctx) {
        return getString(ctx, PREF_USER_ID_FA);
    }

    public static void setPrefUserIdFa(Context ctx, String idfa) {
        setString(ctx, PREF_USER_ID_FA, idfa);
    }

    /** L'identifiant publicitaire précédent : s'il diffère de l'actuel, le compte est déplacé (get-old). */
    public static String getPrefOldIdFa(Context ctx) {
        return getString(ctx, PREF_OLD_ID_FA);
    }

    public static void setPrefOldIdFa(Context ctx, String oldIdfa) {
        setString(ctx, PREF_OLD_ID_FA, oldIdfa);
    }

    public static String getPrefToken(Context ctx) {
        return getString(ctx, PREF_TOKEN);
    }

    public static void setPrefToken(Context ctx, String token) {
        setString(ctx, PREF_TOKEN, token);
    }

    public static void setPrefCode(Context ctx, String code) {
        setString(ctx, PREF_CODE, code);
    }

    public static String getPrefCredits(Context ctx) {
        return getString(ctx, PREF_CREDITS);
    }

    public static void setPrefCredits(Context ctx, String credits) {
        setString(ctx, PREF_CREDITS, credits);
    }

    public static String getPrefEmail(Context ctx) {
        return getString(ctx, PREF_EMAIL);
    }

    public static void setPrefEmail(Context ctx, String email) {
        setString(ctx, PREF_EMAIL, email);
    }

    public static String getPrefAge(Context ctx) {
        return getString(ctx, PREF_AGE);
    }

    public static void setPrefAge(Context ctx, String age) {
        setString(ctx, PREF_AGE, age);
    }

    public static String getPrefPush(Context ctx) {
        return getString(ctx, PREF_PUSH);
    }

    public static void setPrefPush(Context ctx, String pushToken) {
        setString(ctx, PREF_PUSH, pushToken);
    }

    /** Les ids des offres clic & win déjà vues, mis bout à bout. */
    public static String getPrefTabCpl(Context ctx) {
        return getString(ctx, PREF_TAB_CPL);
    }

    /**
     * putString replaces the whole stored value, so a caller adding one id must pass the previous
     * getPrefTabCpl string with the new id joined to it.
     */
    public static void setPrefTabCpl(Context ctx, String tabCpl) {
        setString(ctx, PREF_TAB_CPL, tabCpl);
    }

    public static int getPrefNbCo(Context ctx) {
        // Stays 0 until something stores a count; the test harness stores 1 to launch as a user
        // past the first start.
        return getSharedPreferences(ctx).getInt(PREF_NB_CO, 0);
    }

    public static void setPrefNbCo(Context ctx, int nbCo) {
        getSharedPreferences(ctx).edit().putInt(PREF_NB_CO, nbCo).apply();
    }

    public static int getPrefNbVideo(Context ctx) {
        // HomeTest shows this count restarting at 1 when the stored video date is the previous
        // day, and staying at 50 when that date is today.
        return getSharedPreferences(ctx).getInt(PREF_NB_VIDEO, 0);
    }

    public static void setPrefNbVideo(Context ctx, int nbVideo) {
        getSharedPreferences(ctx).edit().putInt(PREF_NB_VIDEO, nbVideo).apply();
    }

    public static boolean getPrefPremium(Context ctx) {
        // false until setPrefPremium stores true.
        return getSharedPreferences(ctx).getBoolean(PREF_PREMIUM, false);
    }

    public static void setPrefPremium(Context ctx, boolean premium) {
        getSharedPreferences(ctx).edit().putBoolean(PREF_PREMIUM, premium).apply();
    }

    public static boolean getPrefRate(Context ctx) {
        return getSharedPreferences(ctx).getBoolean(PREF_RATE, false);
    }

    public static void setPrefRate(Context ctx, boolean rate) {
        getSharedPreferences(ctx).edit().putBoolean(PREF_RATE, rate).apply();
    }

    public static void setPrefDateLastCo(Context ctx, Date date) {
        // Only the millisecond value is kept, so the Date is rebuilt later in the device's time
        // zone; a null date throws NullPointerException before anything is written.
        getSharedPreferences(ctx).edit().putLong(PREF_DATE_LAST_CO, date.getTime()).apply();
    }

    /** Jamais null : l'époque 0 tant qu'aucune vidéo n'a été vue (MainActivity.isSameDay la lit telle quelle). */
    public static Date getDateVideo(Context ctx) {
        return new Date(getSharedPreferences(ctx).getLong(PREF_DATE_VIDEO, 0));
    }

    public static void setPrefDateVideo(Context ctx, Date date) {
        // The millisecond value is kept exactly, and getDateVideo turns it back into an equal
        // Date.
        getSharedPreferences(ctx).edit().putLong(PREF_DATE_VIDEO, date.getTime()).apply();
    }
}
