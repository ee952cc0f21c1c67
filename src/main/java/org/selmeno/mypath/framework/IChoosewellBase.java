package org.selmeno.mypath.framework;

/**
 * Constants shared by all UI types: database file names, preference keys, intent extra keys and
 * loader ids, plus the toast and UUID calls each implementer must provide.
 */
public interface IChoosewellBase {
    String STATIC_DATABASE = "StaticData.sqlite3";
    String USER_DATABASE = "UserData.sqlite3";

    // SharedPreferences keys
    String DATABASE_VERSION_KEY = "org.selmeno.choosewell.DatabaseVersion";
    /**
     * These keys are read and written by the ChoosewellUtils preference helpers, so renaming one
     * orphans values already stored on devices.
     */
    String SIGNUP_COMPLETE_KEY = "org.selmeno.choosewell.SignupComplete";
    String ACTIVE_PROFILE_KEY = "org.selmeno.choosewell.ActiveProfile";
    String TOTAL_POINTS_KEY = "org.selmeno.choosewell.TotalPoints";
    String PROFILE_POSTED_KEY = "org.selmeno.choosewell.ProfilePosted";
    String SEND_PROFILE_TO_SERVER_KEY = "org.selmeno.choosewell.SendProfileToServer";

    // Intent key
    String TITLE_KEY = "org.selmeno.choosewell.Title";
    String CATEGORY_ID = "org.selmeno.choosewell.CategoryId";
    String SHOW_HELP = "org.selmeno.choosewell.ShowHelp";
    String POPUP_TYPE = "org.selmeno.choosewell.PopupType";
    String MEDAL_ID = "org.selmeno.choosewell.MedalId";
    String RANK_ID = "org.selmeno.choosewell.RankId";
    String ACTIVITY_ID = "org.selmeno.choosewell.ActivityId";

    /**
     * Loader ids must stay distinct, because loaders sharing one id within a LoaderManager would
     * replace each other.
     */
    int HISTORY_LOADER = 0;
    int REMINDER_LOADER = 1;
    /**
     * Extra that marks an intent to NotifyService as a reminder alarm.
     */
    String INTENT_NOTIFY = "org.selmeno.choosewell.service.INTENT_NOTIFY";

    void makeToast(int resId);

    String generateUuid();
}
