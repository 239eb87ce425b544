/*
 * Holds the named constants the rest of the app refers to, all as public static final fields with
 * no state or behaviour. They cover keys for stored preferences, bundles, broadcasts, worker
 * parameters and dialog tags, plus event names and category, action and label strings for
 * analytics logging. The String fields set from literals are compile-time constants, so Java
 * copies their values into each class that uses them. A changed value therefore takes effect in a
 * using class only after that class is recompiled.
 */
package com.jalmero.vdpfilemanager.model;

/**
 * Only static fields live here, so callers read them as Constants.NAME and never need an instance.
 */
public class Constants {

//    SharedPrefs
    public static final String ARGS_KEY_SHARED_PREFS_CURRENT_DOWNLOAD_FILE_TITLE = "shared_prefs_current_download_file_title";
    /**
     * These values all begin with "shared_prefs_". Used as keys, they must stay stable: a changed
     * value no longer matches data saved under the old string, so renaming one loses access to
     * what a device already holds.
     */
    public static final String ARGS_KEY_SHARED_PREFS_CURRENT_DOWNLOAD_FILE_TYPE = "shared_prefs_current_download_file_type";
    public static final String ARGS_KEY_SHARED_PREFS_CURRENT_DOWNLOAD_FILE_IS_NO_AUDIO = "shared_prefs_current_download_file_is_no_audio";
    public static final String ARGS_KEY_SHARED_PREFS_CURRENT_DOWNLOAD_FILE_SIZE = "shared_prefs_current_download_file_size";
    public static final String ARGS_KEY_SHARED_PREFS_CURRENT_PATH = "shared_prefs_current_path";
    public static final String ARGS_KEY_SHARED_PREFS_EVENT_FIRST_RUN = "shared_prefs_event_first_run";
    public static final String ARGS_KEY_SHARED_PREFS_EVENT_FIRST_DOWNLOAD = "shared_prefs_event_first_download";
    public static final String ARGS_KEY_SHARED_PREFS_EVENT_FIRST_URL = "shared_prefs_event_first_url";
    public static final String ARGS_KEY_SHARED_PREFS_EVENTS = "shared_prefs_events";

    public static final String ARGS_KEY_SHARED_PREFS_SHOW_ANALYTIC_LOGS = "shared_prefs_show_analytic_logs";
    /**
     * Unlike its neighbours this key has no "shared_prefs_" prefix. Its value
     * "current_download_object" also differs from ARGS_KEY_DOWNLOAD_OBJECT ("download_object")
     * further down, so the two cannot be swapped when putting into and getting from the same
     * bundle.
     */
    public static final String ARGS_KEY_BUNDLE_CURRENT_DOWNLOAD_OBJECT = "current_download_object";

    /**
     * Constant names and values drift apart here: the FINISHED key holds
     * "bottom_menu_file_section_click" and the PROCESSING_LINK key holds
     * "bottom_menu_search_section_click", so search logged data by value, not by constant name.
     */
    public static final String ARGS_KEY_FIREBASE_BOTTOM_BAR_FRAGMENT_DOWNLOAD_CLICK = "bottom_menu_download_section_click";
    public static final String ARGS_KEY_FIREBASE_BOTTOM_BAR_FRAGMENT_FINISHED_CLICK = "bottom_menu_file_section_click";
    public static final String ARGS_KEY_FIREBASE_BOTTOM_BAR_FRAGMENT_PROCESSING_LINK_CLICK = "bottom_menu_search_section_click";

    public static final String ARGS_KEY_FIREBASE_BOTTOM_BAR_FRAGMENT_BROWSER_SHOW = "browser_show";
    public static final String ARGS_KEY_FIREBASE_BOTTOM_BAR_FRAGMENT_BROWSER_PLAY = "browser_play";

    /**
     * Every value in this group starts with "vidacha_". The three ERROR entries split errors into
     * download abort, not found and other, the same three words as the LABEL values
     * download_abort, not_found and other below.
     */
    public static final String ARGS_KEY_FIREBASE_VIDACHA_SHOW = "vidacha_show";
    public static final String ARGS_KEY_FIREBASE_VIDACHA_DOWNLOAD_BUTTON_PRESSED = "vidacha_download_button_pressed";
    public static final String ARGS_KEY_FIREBASE_VIDACHA_QUALITY_CHANGED = "vidacha_quality_changed";
    public static final String ARGS_KEY_FIREBASE_VIDACHA_DOWNLOAD_FINISHED = "vidacha_download_finished";
    public static final String ARGS_KEY_FIREBASE_VIDACHA_ERROR_DOWNLOAD_ABORT = "vidacha_error_download_abort";
    public static final String ARGS_KEY_FIREBASE_VIDACHA_ERROR_NOT_FOUND = "vidacha_error_not_found";
    public static final String ARGS_KEY_FIREBASE_VIDACHA_ERROR_OTHER = "vidacha_error_other";

    public static final String ARGS_KEY_FIREBASE_MAIN_PAGE_SHOW = "main_page_show";
    public static final String ARGS_KEY_FIREBASE_MAIN_PAGE_LINK_INSERT = "main_page_link_insert";
    public static final String ARGS_KEY_FIREBASE_MAIN_PAGE_LINK_PROCEEDED = "main_page_link_proceeded";
    public static final String ARGS_KEY_FIREBASE_MAIN_PAGE_LINK_INSERT_ERROR = "main_page_link_insert_error";
    public static final String ARGS_KEY_FIREBASE_MAIN_PAGE_LINK_INSERT_SHARE_YOUTUBE = "main_page_link_insert_share_youtube";
    public static final String ARGS_KEY_FIREBASE_MAIN_PAGE_BUTTON_PRESSED = "main_page_button_pressed";

    /**
     * Although named FRAGMENT_PROCESSING, these two values start with "file_section_", the same
     * prefix as the FRAGMENT_FINISHED group below. Filtering events by "file_section_" therefore
     * picks up both groups.
     */
    public static final String ARGS_KEY_FIREBASE_FRAGMENT_PROCESSING_CANCEL_DOWNLOAD = "file_section_cancel_download";
    public static final String ARGS_KEY_FIREBASE_FRAGMENT_PROCESSING_RESUME_DOWNLOAD = "file_section_resume_download";

    /**
     * The value uses "open" where the constant name says SHOW, matching the ACTION_OPEN value
     * "open" further down.
     */
    public static final String ARGS_KEY_FIREBASE_FRAGMENT_FINISHED_SHOW = "file_section_open";
    public static final String ARGS_KEY_FIREBASE_FRAGMENT_FINISHED_PLAY_FILE = "file_section_play_file";
    public static final String ARGS_KEY_FIREBASE_FRAGMENT_FINISHED_SHARE = "file_section_share";
    public static final String ARGS_KEY_FIREBASE_FRAGMENT_FINISHED_COPY_FILE = "file_section_copy_file";
    public static final String ARGS_KEY_FIREBASE_FRAGMENT_FINISHED_MOVE_FILE = "file_section_move_file";
    public static final String ARGS_KEY_FIREBASE_FRAGMENT_FINISHED_RENAME_FILE = "file_section_rename_file";
    public static final String ARGS_KEY_FIREBASE_FRAGMENT_FINISHED_DELETE_FILE = "file_section_delete_file";
    public static final String ARGS_KEY_FIREBASE_FRAGMENT_FINISHED_CREATE_FOLDER = "file_section_create_folder";

    /**
     * There are five steps, numbered 1 to 5. The ACTION_STEP_1 to ACTION_STEP_5 values below use
     * the same numbering without the "tutorial_" prefix.
     */
    public static final String ARGS_KEY_FIREBASE_TUTORIAL_STEP_1 = "tutorial_step_1";
    public static final String ARGS_KEY_FIREBASE_TUTORIAL_STEP_2 = "tutorial_step_2";
    public static final String ARGS_KEY_FIREBASE_TUTORIAL_STEP_3 = "tutorial_step_3";
    public static final String ARGS_KEY_FIREBASE_TUTORIAL_STEP_4 = "tutorial_step_4";
    public static final String ARGS_KEY_FIREBASE_TUTORIAL_STEP_5 = "tutorial_step_5";

    /**
     * Each of these three has a GA action counterpart without the "system_" prefix. The plain
     * ACTION_SESSION_START has no counterpart in this group.
     */
    public static final String ARGS_KEY_FIREBASE_SYSTEM_SESSION_START_SHARE = "system_session_start_share";
    public static final String ARGS_KEY_FIREBASE_SYSTEM_STORAGE_PERMITTED= "system_storage_permitted";
    public static final String ARGS_KEY_FIREBASE_SYSTEM_PUSH_ALLOWED = "system_push_allowed";

    public static final String ARGS_KEY_FIREBASE_LOGS = "firebase_logs";

    /**
     * Two spellings of the prefix occur here: most values start "analytic_event_", while MOVE_TO
     * and COPY_TO start "analytics_event_". Code matching by prefix has to allow for both.
     */
    public static final String ARGS_KEY_ANALYTIC_EVENT_DELETE = "analytic_event_delete";
    public static final String ARGS_KEY_ANALYTIC_EVENT_RENAME = "analytic_event_rename";
    public static final String ARGS_KEY_ANALYTIC_EVENT_PLAY = "analytic_event_play";
    public static final String ARGS_KEY_ANALYTIC_EVENT_SHARE = "analytic_event_share";
    public static final String ARGS_KEY_ANALYTIC_EVENT_MOVE_TO = "analytics_event_move_to";
    public static final String ARGS_KEY_ANALYTIC_EVENT_COPY_TO = "analytics_event_copy_to";
    public static final String ARGS_KEY_ANALYTIC_EVENT_FILE_IN_DEFAULT_DIRECTORY_PLAY = "analytic_event_file_in_default_directory_play";
    public static final String ARGS_KEY_ANALYTIC_EVENT_TUTORIAL_PLAY = "analytic_event_tutorial_play";

    public static final String ARGS_KEY_ADJUST_EVENT_FIRST_URL = "lsht1d";
    public static final String ARGS_KEY_ADJUST_EVENT_FIRST_DOWNLOAD = "vs5amh";

    public static final String ARGS_KEY_GA_LOGS = "ga_logs";
    public static final String ARGS_KEY_GA_CID_ADJUST_EVENTS = "cid_adjust_events";
    /**
     * The CATEGORY, ACTION and LABEL parts of these constant names sort the values into three
     * sets. Some words appear in more than one set: "file_section" is both a category and an
     * action.
     */
    public static final String ARGS_KEY_GA_CATEGORY_BOTTOM_BAR = "bottom_menu";
    public static final String ARGS_KEY_GA_CATEGORY_MAIN_PAGE = "main_page";
    public static final String ARGS_KEY_GA_CATEGORY_FRAGMENT_FINISHED = "file_section";
    public static final String ARGS_KEY_GA_CATEGORY_VIDACHA = "vidacha";
    public static final String ARGS_KEY_GA_CATEGORY_BROWSER = "browser";
    public static final String ARGS_KEY_GA_CATEGORY_SYSTEM = "system";
    public static final String ARGS_KEY_GA_CATEGORY_TUTORIAL = "tutorial";
    public static final String ARGS_KEY_GA_ACTION_SHOW = "show";
    /**
     * These three actions repeat the bottom-bar event values above without the "bottom_menu_"
     * prefix and the "_click" suffix: download_section, file_section and search_section.
     */
    public static final String ARGS_KEY_GA_ACTION_FRAGMENT_DOWNLOAD_CLICK = "download_section";
    public static final String ARGS_KEY_GA_ACTION_FRAGMENT_FINISHED_CLICK = "file_section";
    public static final String ARGS_KEY_GA_ACTION_FRAGMENT_PROCESSING_LINK_CLICK = "search_section";
    public static final String ARGS_KEY_GA_ACTION_LINK_INSERT = "link_insert";
    public static final String ARGS_KEY_GA_ACTION_LINK_PROCEEDED = "link_proceeded";
    public static final String ARGS_KEY_GA_ACTION_LINK_INSERT_SHARE_YOUTUBE = "link_insert_share_youtube";
    public static final String ARGS_KEY_GA_ACTION_LINK_INSERT_ERROR = "link_insert_error";
    /**
     * This value uses hyphens and "proceed", while LINK_PROCEEDED_ERROR below holds
     * "link_proceeded_error". They are different strings and cannot stand in for each other.
     */
    public static final String ARGS_KEY_GA_ACTION_LINK_PROCEEDED_ERROR = "link-proceed-error";
    public static final String ARGS_KEY_GA_ACTION_BUTTON_PRESSED = "button_pressed";
    public static final String ARGS_KEY_GA_ACTION_DOWNLOAD_BUTTON_PRESSED = "download_button_pressed";
    public static final String ARGS_KEY_GA_ACTION_DOWNLOAD_FINISHED = "download_finished";
    public static final String ARGS_KEY_GA_ACTION_OPEN = "open";
    /**
     * PLAY_FILE, SHARE, COPY_FILE, MOVE_FILE, RENAME_FILE, DELETE_FILE and CREATE_FOLDER all hold
     * "file". Anything comparing by action alone treats the seven as one, and a switch cannot list
     * two of them as separate cases, since duplicate case labels do not compile. The LABEL set
     * below holds a distinct word for each: play, share, copy, move, rename, delete and
     * create_folder.
     */
    public static final String ARGS_KEY_GA_ACTION_PLAY_FILE = "file";
    public static final String ARGS_KEY_GA_ACTION_SHARE = "file";
    public static final String ARGS_KEY_GA_ACTION_COPY_FILE = "file";
    public static final String ARGS_KEY_GA_ACTION_MOVE_FILE = "file";
    public static final String ARGS_KEY_GA_ACTION_COPY_PASTE = "copy_paste";
    public static final String ARGS_KEY_GA_ACTION_RENAME_FILE = "file";
    public static final String ARGS_KEY_GA_ACTION_DELETE_FILE = "file";
    public static final String ARGS_KEY_GA_ACTION_CREATE_FOLDER = "file";
    public static final String ARGS_KEY_GA_ACTION_STEP_1 = "step_1";
    public static final String ARGS_KEY_GA_ACTION_STEP_2 = "step_2";
    public static final String ARGS_KEY_GA_ACTION_STEP_3 = "step_3";
    public static final String ARGS_KEY_GA_ACTION_STEP_4 = "step_4";
    public static final String ARGS_KEY_GA_ACTION_STEP_5 = "step_5";
    public static final String ARGS_KEY_GA_ACTION_SESSION_START_SHARE = "session_start_share";
    public static final String ARGS_KEY_GA_ACTION_SESSION_START = "session_start";
    public static final String ARGS_KEY_GA_ACTION_STORAGE_PERMITTED= "storage_permitted";
    public static final String ARGS_KEY_GA_ACTION_PUSH_ALLOWED = "push_allowed";
    public static final String ARGS_KEY_GA_ACTION_ERROR = "error";
    public static final String ARGS_KEY_GA_LABEL_CLICK = "click";
    public static final String ARGS_KEY_GA_LABEL_PLAY = "play";
    public static final String ARGS_KEY_GA_LABEL_CANCEL_DOWNLOAD = "cancel_download";
    public static final String ARGS_KEY_GA_LABEL_RESUME_DOWNLOAD = "resume_download";
    public static final String ARGS_KEY_GA_LABEL_DOWNLOAD_ABORT = "download_abort";
    public static final String ARGS_KEY_GA_LABEL_NOT_FOUND = "not_found";
    public static final String ARGS_KEY_GA_LABEL_OTHER = "other";
    public static final String ARGS_KEY_GA_LABEL_SHARE = "share";
    public static final String ARGS_KEY_GA_LABEL_COPY = "copy";
    public static final String ARGS_KEY_GA_LABEL_MOVE = "move";
    public static final String ARGS_KEY_GA_LABEL_RENAME = "rename";
    public static final String ARGS_KEY_GA_LABEL_DELETE = "delete";
    public static final String ARGS_KEY_GA_LABEL_CREATE = "create_folder";
    /**
     * Holds the same string as TRUE and BUNDLE_KEY at the end of the class.
     */
    public static final String ARGS_KEY_GA_LABEL_TRUE = "true";
    public static final String ARGS_KEY_GA_NO_DIMEN = "0";

    public static final String ARGS_KEY_PARAM_CODE_RESPONSE = "code_response";
    public static final String ARGS_KEY_PARAM_NUMBER_OF_FILES = "number_of_files";
    public static final String ARGS_KEY_PARAM_LINK_TEXT = "link_text";
    public static final String ARGS_KEY_PARAM_HOST = "host";
    public static final String ARGS_KEY_PARAM_QUALITY = "quality";

    public static final String ARGS_KEY_APP_NAME = "savefrom-android";
    public static final String ARGS_KEY_TUTORIAL_FILE_NAME = "VDP - Private Office Documents Pro File Manager HD - Sample video to download";
    public static final String ARGS_KEY_LANG = "en";
    public static final String ARGS_KEY_VDP_DIRECTORY = "/storage/emulated/0/VideoDownloaderPro";
    public static final String ARGS_KEY_START_TAB = "start_tab";
    public static final String ARGS_KEY_ADJUST_KEY = "YOUR_ADJUST_APP_TOKEN";
    /**
     * "youtu" is a common prefix of both the youtube.com and youtu.be host names.
     */
    public static final String ARGS_KEY_YOUTUBE = "youtu";
    public static final String ARGS_KEY_EMPTY = "empty";
    public static final String ARGS_KEY_SUBNAME = "subname";
    public static final int SERVICE_PARAMETER = 1;
    /**
     * "current_path" is a different string from the preference key "shared_prefs_current_path"
     * above, so a value stored under one cannot be read back with the other.
     */
    public static final String ARGS_KEY_CURRENT_PATH = "current_path";
    public static final String ARGS_KEY_CURRENT_PARENT_PATH = "current_parent_path";
    public static final String ARGS_KEY_CURRENT_FOLDER = "current_folder";
    public static final String ARGS_KEY_BUNDLE_SHARE_YOUTUBE = "bundle_share_youtube";
    public static final String ARGS_KEY_BUNDLE_FILE_NAME = "file_name";
    public static final String ARGS_KEY_ARGUMENT_PAGE_NUMBER = "argument_page_number";
    public static final String ARGS_KEY_ARGUMENT_PAGE_NUMBER_ANALYTIC_LOGS = "argument_page_number_analytic_logs";
    public static final String ARGS_KEY_FRAGMENT_SEARCH = "fragment_search";
    public static final String ARGS_KEY_FRAGMENT_PROGRESS = "fragment_progress";
    public static final String ARGS_KEY_FRAGMENT_PROCESSING = "fragment_processing";
    public static final String ARGS_KEY_FRAGMENT_FILE_MANAGER = "fragment_file_manager";
    public static final String ARGS_KEY_CURRENT_FRAGMENT = "current_fragment";
    public static final String ARGS_KEY_BUNDLE_ARRAY_LIST_FILE_MANAGER_ITEMS = "bundle_array_list_file_manager_items";
    public static final String ARGS_KEY_BUNDLE_ARRAY_LIST_DIRECTORY_PATH_ELEMENTS = "bundle_array_list_directory_path_elements";
    public static final String ARGS_KEY_BUNDLE_DOWNLOAD_QUEUE = "array_list_download_queue";
    public static final String ARGS_KEY_BUNDLE_FILE_MANAGER_ITEM = "bundle_file_manager_item";
    public static final String ARGS_KEY_BUNDLE_FILE_MANAGER_POSITION = "bundle_file_manager_position";
    public static final String ARGS_KEY_POSITION = "position";
    public static final String ARGS_KEY_FILE_DOWNLOAD_TIME = "file_download_time";
    public static final String ARGS_KEY_DOWNLOAD_TIME = "download_time";
    public static final String ARGS_KEY_FOUNDED_FILES = "founded_files";
    public static final String ARGS_KEY_FILE_LENGHT = "file_lenght";
    public static final String ARGS_KEY_WORK_REQUEST_ID = "work_request_id";
    public static final String ARGS_KEY_DIRECTORY_MAP = "directory_map";
    public static final String ARGS_KEY_DOWNLOAD_OBJECT = "download_object";
    public static final String ARGS_KEY_DOWNLOAD_OBJECT_USER_CHOICE = "download_object_user_choice";
    public static final String ARGS_KEY_COUNT = "count";
    public static final String ARGS_KEY_CURRENT_CHAIN = "current_chain";
    public static final String ARGS_KEY_EMPTY_FIELD = "";
    /**
     * Android notification channel IDs are Strings. A channel's user-visible settings stay tied to
     * its ID, so changing this value creates a new channel rather than renaming the existing one.
     */
    public static final String ARGS_KEY_NOTIF_CHANNEL_ID = "125674";
    /**
     * Typed CharSequence, the type NotificationChannel takes for its name. A static final
     * CharSequence is not a compile-time constant, so unlike the String fields it is read at run
     * time rather than copied into callers.
     */
    public static final CharSequence ARGS_KEY_NOTIF_CHANNEL_NAME = "Download progress notification";
    /**
     * Sender and receiver must use exactly the same action string. All four share the
     * "intent_filter_broadcast_" prefix but differ after it, so a receiver registered for one does
     * not catch the others.
     */
    public static final String ARGS_KEY_INTENT_FILTER_BROADCAST_DOWNLOAD_FINISHED = "intent_filter_broadcast_download_finished";
    public static final String ARGS_KEY_INTENT_FILTER_BROADCAST_DOWNLOAD_PROGRESS = "intent_filter_broadcast_download_progress";
    public static final String ARGS_KEY_INTENT_FILTER_BROADCAST_FOUNDED_FILES = "intent_filter_broadcast_founded_files";
    public static final String ARGS_KEY_INTENT_FILTER_BROADCAST_PRE_DOWNLOAD = "intent_filter_broadcast_pre_download";
    public static final String ARGS_KEY_THREE_POINT = "...";
    /**
     * Also typed CharSequence. In this pattern, dd is a two-digit day, MMMM the full month name
     * and yyyy the four-digit year, with a literal comma and space between month and year.
     */
    public static final CharSequence ARGS_KEY_DATE_FORMAT = "dd MMMM, yyyy";
    /**
     * A FragmentManager finds a shown dialog again by its tag, so each tag here must differ from
     * the others shown at the same time.
     */
    public static final String ARGS_KEY_DIALOG_FRAGMENT_TAG_CREATE_DIRECTORY = "dialog_fragment_tag_create_directory";
    public static final String ARGS_KEY_DIALOG_FRAGMENT_TAG_RENAME_FILE = "dialog_fragment_tag_rename_file";
    public static final String ARGS_KEY_DIALOG_FRAGMENT_TAG_CONFIRM_DELETE = "dialog_fragment_tag_confirm_delete";
    public static final String ARGS_KEY_DIALOG_FRAGMENT_TAG_NO_YOUTUBE = "dialog_fragment_tag_no_youtube";
    public static final String ARGS_KEY_SEARCH_COMBINATION = "search_combination";
    /**
     * Every value here starts with "worker_params_", which keeps these keys apart from the other
     * keys in this class. The code that builds a worker's parameters and the worker reading them
     * must use the same constants.
     */
    public static final String ARGS_KEY_WORKER_PARAMS_URL = "worker_params_url";
    public static final String ARGS_KEY_WORKER_PARAMS_TITLE = "worker_params_title";
    public static final String ARGS_KEY_WORKER_PARAMS_DURATION = "worker_params_duration";
    public static final String ARGS_KEY_WORKER_PARAMS_FILESIZE = "worker_params_filesize";
    public static final String ARGS_KEY_WORKER_PARAMS_IMAGE = "worker_params_image";
    public static final String ARGS_KEY_WORKER_PARAMS_IS_CANCELED = "worker_params_is_canceled";
    public static final String ARGS_KEY_WORKER_PARAMS_NO_AUDIO = "worker_params_no_audio";
    public static final String ARGS_KEY_WORKER_PARAMS_NAME = "worker_params_name";
    public static final String ARGS_KEY_WORKER_PARAMS_SUBNAME = "worker_params_subname";
    public static final String ARGS_KEY_DONT_OPEN_VIDEODOWNLOADPRO_DIRECTORY = "dont_open_videodownloaderpro_directory";
    public static final String ARGS_KEY_SHARED_PREFS_CURRENT_MODE_COPY_MOVE = "shared_prefs_current_mode_copy_move";
    public static final String ARGS_KEY_SHARED_PREFS_INTERSTITIAL_AD_DISPLAY_MODE = "shared_prefs_interstitial_ad_display_mode";
    public static final String ARGS_KEY_SHARED_PREFS_FINISHED_FILES_BADGES = "shared_prefs_finished_files_badges";
    public static final String ARGS_KEY_SHARED_PREFS_HAVE_BADGES = "shared_prefs_have_badges";
    public static final String ARGS_KEY_HIDE_MENU = "hide_menu";
    /**
     * The value carries the "shared_prefs_" prefix even though the constant name drops "PREFS", so
     * search by value to find the stored entry.
     */
    public static final String ARGS_KEY_SHARED_IS_DOWNLOAD_IN_PROGRESS = "shared_prefs_is_download_in_progress";

    public static final String ARGS_KEY_LAST_TIME_OF_EVENT = "last_time_of_event";

    public static final int TARGET_FRAGMENT_REQUEST_CODE = 12356782;
    public static final long CALCULATING_MARKER = -456804802L;
    /**
     * 30 minutes × 60 seconds × 1000 ms = 1,800,000 ms. This fits in an int literal, which widens
     * to the declared long.
     */
    public static final long MINUTES_30_IN_MILLIS = 1800000;


//    GA
    public static final String LINK_PROCEEDED = "link_proceeded";
    /**
     * This group repeats several strings from above under shorter names. LINK_PROCEEDED,
     * LINK_INSERT and LINK_INSERT_ERROR equal the matching ARGS_KEY_GA_ACTION values, SHOW equals
     * ARGS_KEY_GA_ACTION_SHOW, BROWSER equals ARGS_KEY_GA_CATEGORY_BROWSER and COPY_PASTE equals
     * ARGS_KEY_GA_ACTION_COPY_PASTE. They are separate fields, so editing one copy leaves the
     * other unchanged.
     */
    public static final String LINK_PROCEEDED_ERROR = "link_proceeded_error";
    public static final String LINK_INSERT = "link_insert";
    public static final String LINK_INSERT_ERROR = "link_insert_error";
    public static final String DIMENSION = "dimension";
    public static final String FINISHED = "finished";
    public static final String SHOW = "show";
    public static final String BROWSER = "browser";
    public static final String COPY_PASTE = "copy_paste";
    public static final String TUTORIAL_URL = "tutorial_url";
    public static final String URL = "url";

    /**
     * TRUE, BUNDLE_KEY and ARGS_KEY_GA_LABEL_TRUE all hold "true". As equal compile-time String
     * constants they are one interned object, so even == between them is true.
     */
    public static final String TRUE = "true";
    public static final String BUNDLE_KEY = "true";
    public static final String DIMENSION_5 = "5";

    public static final String TAG = "AAAAA";

}
