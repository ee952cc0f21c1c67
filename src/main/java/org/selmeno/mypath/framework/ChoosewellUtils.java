/*
 * Static helpers used across screens. They keep app state in the default SharedPreferences: active
 * profile, signup flags, stored database version and point total. They fill the user info bar from
 * those points and the two database helpers, map reminder frequencies to list positions and
 * labels, validate profile fields, and rebuild reminder alarms from stored rows through a
 * ReminderClient. Preference setters write with apply, so a getter called next on the same Context
 * already sees the new value. Reminder rebuilding compares against getReminderTime, so only dates
 * after today's 11:00 are scheduled.
 */
package org.selmeno.mypath.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.selmeno.mypath.R;
import org.selmeno.mypath.database.SqliteSupport;
import org.selmeno.mypath.database.UserDatabaseHelper;
import org.selmeno.mypath.framework.values.Rank;
import org.selmeno.mypath.framework.values.Reminder;
import org.selmeno.mypath.framework.values.UserProfile;
import org.selmeno.mypath.main.UserProfileFragment;
import org.selmeno.mypath.service.ReminderClient;

public class ChoosewellUtils {

    /**
     * Integer formatter in the default locale, used to show the point total with grouping.
     */
    public static NumberFormat sNumberFormat = DecimalFormat.getIntegerInstance();
    private static BitmapFactory.Options sBitmapOpts;

    static {
        // One options object is set up here and reused by every decodeBlob call.
        sBitmapOpts = new BitmapFactory.Options();
        setBitmapOptions(sBitmapOpts);
    }

    private static void setBitmapOptions(BitmapFactory.Options opts) {
        opts.inInputShareable = true;
        opts.inPurgeable = true;
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Every preference read and write in this class goes through this default store, so all keys
     * share one file.
     */
    public static SharedPreferences getSharedPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static SharedPreferences.Editor getPreferencesEditor(Context ctx) {
        return getSharedPreferences(ctx).edit();
    }

    public static String getActiveProfileId(Context ctx) {
        // Returns null until setActiveProfileId has stored a value.
        return getSharedPreferences(ctx).getString(IChoosewellBase.ACTIVE_PROFILE_KEY, null);
    }

    public static void setActiveProfileId(Context ctx, String activeProfileId) {
        SharedPreferences.Editor editor = getPreferencesEditor(ctx);
        editor.putString(IChoosewellBase.ACTIVE_PROFILE_KEY, activeProfileId);
        editor.apply();
    }

    public static int getTermsVersion(Context ctx) {
        return ctx.getResources().getInteger(R.integer.termsVersion);
    }

    /**
     * Terms count as accepted only when an active profile exists and the version it stored is at
     * least the version in resources, e.g. resource 3 and profile 2 gives false, profile 3 or 4
     * gives true. No active profile gives false.
     */
    public static boolean isUserAcceptedTerms(Context ctx, UserDatabaseHelper userDbHelper) {
        boolean accepted = false;
        UserProfile profile = userDbHelper.getActiveProfile();
        if (profile != null) {
            int termsVersion = getTermsVersion(ctx);
            int acceptedTermsVersion = profile.getTermsVersion();
            accepted = (termsVersion <= acceptedTermsVersion);
        }
        return accepted;
    }

    public static boolean isUserSignedUp(Context ctx) {
        return getSharedPreferences(ctx).getBoolean(IChoosewellBase.SIGNUP_COMPLETE_KEY, false);
    }

    /**
     * Both flags go into one editor, so signup completion and the request to send the profile are
     * stored together.
     */
    public static void completeSignup(Context ctx) {
        SharedPreferences.Editor editor = getPreferencesEditor(ctx);
        editor.putBoolean(IChoosewellBase.SEND_PROFILE_TO_SERVER_KEY, true);
        editor.putBoolean(IChoosewellBase.SIGNUP_COMPLETE_KEY, true);
        editor.apply();
    }

    /**
     * Any lookup failure is rethrown as an Error, so callers never receive a fallback value.
     */
    public static int getVersionCode(Context ctx) {
        PackageManager manager = ctx.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            throw new Error("Unable to get version code");
        }
    }

    public static String getVersionName(Context ctx) {
        PackageManager manager = ctx.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            throw new Error("Unable to get version string");
        }
    }

    public static int getDatabaseVersionCode(Context ctx) {
        // Returns -1 when updateDatabaseVersionCode has never run, which no stored version code
        // can equal.
        return getSharedPreferences(ctx).getInt(IChoosewellBase.DATABASE_VERSION_KEY, -1);
    }

    /**
     * Stores the current app version code, so a later getDatabaseVersionCode can be compared with
     * getVersionCode.
     */
    public static void updateDatabaseVersionCode(Context ctx) {
        SharedPreferences.Editor editor = getPreferencesEditor(ctx);
        editor.putInt(IChoosewellBase.DATABASE_VERSION_KEY, getVersionCode(ctx));
        editor.apply();
    }

    public static boolean isProfilePosted(Context ctx) {
        return getSharedPreferences(ctx).getBoolean(IChoosewellBase.PROFILE_POSTED_KEY, false);
    }

    public static void setProfilePosted(Context ctx, boolean profilePosted) {
        SharedPreferences.Editor editor = getPreferencesEditor(ctx);
        editor.putBoolean(IChoosewellBase.PROFILE_POSTED_KEY, profilePosted);
        editor.apply();
    }

    public static boolean isSendProfileToServer(Context ctx) {
        return getSharedPreferences(ctx).getBoolean(IChoosewellBase.SEND_PROFILE_TO_SERVER_KEY, false);
    }

    public static void setSendProfileToServer(Context ctx, boolean sendProfileToServer) {
        SharedPreferences.Editor editor = getPreferencesEditor(ctx);
        editor.putBoolean(IChoosewellBase.SEND_PROFILE_TO_SERVER_KEY, sendProfileToServer);
        editor.apply();
    }

    /**
     * Load the user info bar onto the provided ViewGroup
     */
    public static void loadUserBar(ChoosewellActivity activity, ViewGroup vg,
                                   LayoutInflater inflater, UserProfile user) {
        // Inflated without a parent and filled before it is inserted at index 0, so the bar
        // becomes the first child of vg.
        View userBar = inflater.inflate(R.layout.main_user_bar, null);
        updateUserInfoBar(activity, userBar, user);
        vg.addView(userBar, 0);
    }

    /**
     * Reads the point total from preferences, not from either database, so it must be called again
     * after addPointsToTotal to show the new rank and points.
     */
    public static void updateUserInfoBar(ChoosewellActivity activity, View v, UserProfile user) {
        // Points
        long totalPoints = getTotalPoints(activity.getApplicationContext());

        // Rank
        TextView rank = (TextView) v.findViewById(R.id.userBarRankLabel);
        // The rank is looked up by the current point total in the static database.
        rank.setText(activity.getStaticDbHelper().getCurrentRank(totalPoints, true).getName());

        // Num Medals
        TextView medals = (TextView) v.findViewById(R.id.userBarMedalsLabel);
        int medalCount = activity.getUserDbHelper().getMedalsCount();
        medals.setText(String.valueOf(medalCount));

        // Points
        TextView points = (TextView) v.findViewById(R.id.userBarPointsLabel);
        points.setText(sNumberFormat.format(totalPoints));
    }

    public static long getTotalPoints(Context ctx) {
        return getSharedPreferences(ctx).getLong(IChoosewellBase.TOTAL_POINTS_KEY, 0L);
    }

    /**
     * Reads the stored total and writes back the sum, so a negative value lowers it, e.g. 120 plus
     * 30 stores 150.
     */
    public static void addPointsToTotal(Context ctx, int points) {
        // Update user total
        long newPoints = getTotalPoints(ctx) + points;
        SharedPreferences.Editor editor = getPreferencesEditor(ctx);
        editor.putLong(IChoosewellBase.TOTAL_POINTS_KEY, newPoints);
        editor.apply();
    }

    /**
     * Returns -1 when there is no next rank, which updatePointsToGo treats as "hide". Otherwise it
     * returns the gap, e.g. next rank minimum 500 and 420 points gives 80.
     */
    public static long calculatePointsToGo(long points, Rank nextRank) {
        if (nextRank == null) return -1L; // They've maxed out
        else return nextRank.getMinPoints() - points;
    }

    /**
     * Update points-to-go info for below user bar
     *
     * @param container   : view where text view lives
     * @param pointsToGo  : points left to the next rank, or -1 to hide the text view
     * @param textViewId: text view id where text will be put
     * @see #calculatePointsToGo
     */
    public static void updatePointsToGo(View container, Resources res, int textViewId, long pointsToGo) {
        TextView pointsTextView = (TextView) container.findViewById(textViewId);
        // The resource text holds a literal "%s" that is replaced by plain string substitution
        // rather than formatting, e.g. 80 gives the message with "80" in place.
        String pointsMessage = res.getString(R.string.pointsToGo);
        if (pointsToGo == -1L) {
            pointsTextView.setVisibility(View.GONE);
        } else
            pointsTextView.setText(pointsMessage.replace("%s", String.valueOf(pointsToGo)));
    }

    public static void makeToast(Context ctx, int resId) {
        Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * <p>Checks if a CharSequence is whitespace, empty ("") or null.</p>
     *
     * @param cs the CharSequence to check, may be null
     * @return {@code true} if the CharSequence is null, empty or whitespace
     */
    public static boolean isBlank(final CharSequence cs) {
        int strLen;
        // The length is read once here and reused as the loop bound. Null or zero length returns
        // true before any character is checked.
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps the frequencies 1, 7, 30 and 365 to entries 1 through 4 of the reminderOptions array.
     * Entry 0 is never chosen here, and any other frequency gives an empty label.
     */
    public static String getFrequencyLabel(Context ctx, int frequency) {
        String[] reminderOptions = ctx.getResources().getStringArray(R.array.reminderOptions);
        String label = "";
        switch (frequency) {
            case 1:
                label = reminderOptions[1];
                break;
            case 7:
                label = reminderOptions[2];
                break;
            case 30:
                label = reminderOptions[3];
                break;
            case 365:
                label = reminderOptions[4];
                break;
        }
        return label;
    }

    /**
     * Same mapping as getFrequencyLabel, as a position. Unknown frequencies give 0. It is the
     * inverse of getFrequency, e.g. 30 maps to 3 and getFrequency(3) gives 30.
     */
    public static int getFrequencyPos(int frequency) {
        int pos = 0;
        switch (frequency) {
            case 1:
                pos = 1;
                break;
            case 7:
                pos = 2;
                break;
            case 30:
                pos = 3;
                break;
            case 365:
                pos = 4;
                break;
        }
        return pos;
    }

    /**
     * Position 0 or any position outside 1 to 4 gives frequency 0.
     */
    public static int getFrequency(int pos) {
        int frequency = 0;
        switch (pos) {
            case 1:
                frequency = 1;
                break;
            case 2:
                frequency = 7;
                break;
            case 3:
                frequency = 30;
                break;
            case 4:
                frequency = 365;
                break;
        }
        return frequency;
    }

    public static Date getReminderTime() {
        // Today at 11 AM, the time reminders are set to
        Calendar calendar = Calendar.getInstance();
        // Clearing minutes, seconds and milliseconds makes every call on the same day return the
        // same instant in local time.
        calendar.set(Calendar.HOUR_OF_DAY, 11);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Bitmap decodeBlob(byte[] blob) {
        // Null or empty input returns null without calling the decoder.
        if (blob == null || blob.length == 0) return null;
        return BitmapFactory.decodeByteArray(blob, 0, blob.length, sBitmapOpts);
    }

    /**
     * Checks email, then birth date, then zip, and stops at the first failure, so at most one
     * toast is shown. A null field is accepted, so a fragment with nothing entered validates as
     * true.
     */
    public static boolean validateProfile(UserProfileFragment frag) {
        boolean valid = false;
        String email = frag.getCurrentEmail();
        if (email == null || isValidEmail(email)) {
            Date birthDate = frag.getCurrentBirthDate();
            if (birthDate == null || isValidBirthDate(birthDate)) {
                String zip = frag.getCurrentZip();
                if (zip == null || isValidZip(zip)) {
                    valid = true;
                } else {
                    frag.makeToast(R.string.validationZip);
                }
            } else {
                frag.makeToast(R.string.validationBirthDate);
            }
        } else {
            frag.makeToast(R.string.validationEmail);
        }
        return valid;
    }

    // Minimal validation
    public static boolean isValidZip(String zip) {
        // Only the length is checked: any five characters pass, and null fails.
        return (zip != null && zip.length() == 5);
    }

    // Minimal validation
    public static boolean isValidBirthDate(Date date) {
        // A date equal to now still passes, because only dates after the current instant fail.
        return (date != null && !date.after(new Date()));
    }

    public static final boolean isValidEmail(CharSequence target) {
        // Requires the whole sequence to match the Android email pattern, not just a part of it.
        if (target == null) return false;
        else return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * The schema name passed to getReminderCursor is passed again to detach. The finally block
     * closes the cursor first and then detaches, even when a row read or scheduling call throws.
     */
    public static void recreateReminders(UserDatabaseHelper userDbHelper, ReminderClient client) {
        String schemaName = "reminderClientSdb";
        Cursor c = userDbHelper.getReminderCursor(schemaName);
        try {
            // Each row is scheduled independently through createReminderNotification, so past
            // dates in the rows are skipped one by one.
            while (c.moveToNext()) {
                String name = SqliteSupport.stringFromCursor(c, "Name");
                String activityId = SqliteSupport.stringFromCursor(c, "AActivityID");
                Date remindOn = SqliteSupport.dateFromCursor(c, "RemindOn");
                createReminderNotification(client, name, activityId, remindOn);
            }
        } finally {
            c.close();
            userDbHelper.detach(schemaName);
        }
    }

    public static void createReminderNotification(ReminderClient client, String name,
                                                  String activityId, Date remindOn) {
        Log.i("ChoosewellUtils", "recreating reminder for " + name);
        // remindOn must not be null, because Date.before throws on a null argument.
        Date today = getReminderTime();
        // The comparison is strict: a reminder for today at exactly 11:00 or earlier is skipped,
        // while one for tomorrow at 11:00 is scheduled.
        if (today.before(remindOn)) {
            Reminder r = new Reminder();
            r.setActivityName(name);
            r.setActivityId(activityId);
            r.setRemindOn(remindOn);
            client.setAlarmForNotification(r);
        }
    }

}
