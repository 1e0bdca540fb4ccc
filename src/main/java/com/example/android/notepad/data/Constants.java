package com.example.android.notepad.data;

/**
 * constants
 */
public interface Constants {
    /**
     * compose from
     */
    public static final String COMPOSE_FROM = "from";

    /**
     * VIEW_FROM
     */
    public static final String VIEW_FROM = "view_from";

    /**
     * default fold id
     */
    public static final long DEFAULT_FOLD_ID = 1;

    /**
     * Create new text note
     */
    public static final int TYPE_CREATE_TEXT = 0;

    /**
     * Create new todo note
     */
    public static final int TYPE_CREATE_TODO = 1;

    /**
     * Create new picture note
     */
    public static final int TYPE_CREATE_PICTURE = 2;

    /**
     * Create new camera note
     */
    public static final int TYPE_CREATE_CAMERA = 3;

    /**
     * SELECT_FOLD_ID
     */
    public static final String SELECT_FOLD_ID = " fold_id = ? ";

    /**
     * BUNDLE_KEY_STATUS
     */
    public static final String BUNDLE_KEY_STATUS = "editor_status";

    /**
     * INTENT_EXTRA_KEY_MODE
     */
    public static final String INTENT_EXTRA_KEY_MODE = "mode";

    /**
     * INTENT_EXTRA_KEY_NOTE_DATA
     */
    public static final String INTENT_EXTRA_KEY_NOTE_DATA = "notedata";

    /**
     * INTENT_EXTRA_KEY_NOTE_QUERY
     */
    public static final String INTENT_EXTRA_KEY_NOTE_QUERY = "query";

    /**
     * CALENDAR_PACKAGE_NAME
     */
    public static final String CALENDAR_PACKAGE_NAME = "com.android.calendar";

    /**
     * CALENDAR_TIME_SETUP_TYPE
     */
    public static final String CALENDAR_TIME_SETUP_TYPE = "date.picher.activity/time";

    /**
     * CALENDAR_TIME_SETUP_ACTION
     */
    public static final String CALENDAR_TIME_SETUP_ACTION = "android.intent.action.AdvancedDatePickerActivity";

    /**
     * CALENDAR_TYPE
     */
    public static final String CALENDAR_TYPE = "vnd.android.cursor.item/event";

    /**
     * CALENDAR_ACTION
     */
    public static final String CALENDAR_ACTION = "android.intent.action.INSERT";

    /**
     * INTELLIGENT_REQUEST
     */
    public static final int INTELLIGENT_REQUEST = 1103;

    /**
     * PLACE_REQUEST
     */
    public static final int PLACE_REQUEST = 1102;

    /**
     * TIME_REQUEST
     */
    public static final int TIME_REQUEST = 1101;

    /**
     * RECOMEND_INFO
     */
    public static final String RECOMEND_INFO = "recommend_info";

    /**
     * RECOMMENDATEORY
     */
    public static final int RECOMMENDATEORY = 1003;

    /**
     * REMIND_LOOK
     */
    public static final int REMIND_LOOK = 1004;

    /**
     * LOOK_AT_TYPE
     */
    public static final String LOOK_AT_TYPE = "look_at_type";

    /**
     * ENTER_FROM_NOTES
     */
    public static final int ENTER_FROM_NOTES = 0;

    /**
     * REQUESTCODE_ADD_IMAGE
     */
    public static final int REQUESTCODE_ADD_IMAGE = 1;

    /**
     * REQUESTCODE_TAKE_PICTURE
     */
    public static final int REQUESTCODE_TAKE_PICTURE = 2;

    /**
     * REQUESTCODE_SHARE
     */
    public static final int REQUESTCODE_SHARE = 3;

    /**
     * REQUESTCODE_CLICKATTACHMENT
     */
    public static final int REQUESTCODE_CLICKATTACHMENT = 4;
    /**
     * EMPTY_DETAIL
     */
    public static final String EMPTY_DETAIL = "emptyDetail";

    /**
     * KEY_CREATE_TPYE
     */
    public static final String KEY_CREATE_TPYE = "createNoteType";

    /**
     * KEY_SELECT_IDS
     */
    public static final String KEY_SELECT_IDS = "selectNoteIds";

    /**
     * KEY_MOVE_MODE
     */
    public static final String KEY_MOVE_MODE = "moveMode";

    /**
     * KEY_IS_SELECT_ALL
     */
    public static final String KEY_IS_SELECT_ALL = "isSelectAll";

    /**
     * KEY_IS_DRAWER_OPEN
     */
    public static final String KEY_IS_DRAWER_OPEN = "isDrawerOpen";

    /**
     * KEY_FOLD_NAME
     */
    public static final String KEY_FOLD_NAME = "foldName";

    /**
     * KEY_FOLD_ID
     */
    public static final String KEY_FOLD_ID = "foldId";

    /**
     * ENTER_FROM_WIDGET
     */
    public static final int ENTER_FROM_WIDGET = 1;

    /**
     * ENTER_FROM_FLOAT_NOTES
     */
    public static final int ENTER_FROM_FLOAT_NOTES = 2;

    /**
     * INTENT_EXTRA_KEY_FROM_QUICK
     */
    public static final String INTENT_EXTRA_KEY_FROM_QUICK = "from_quick";

    /**
     * INTENT_EXTRA_KEY_TRANSIT
     */
    public static final String INTENT_EXTRA_KEY_TRANSIT = "transit";

    /**
     * INTENT_EXTRA_KEY_LAST_SAVED_REMINDER
     */
    public static final String INTENT_EXTRA_KEY_LAST_SAVED_REMINDER = "last_saved_reminder";

    /**
     * INTENT_EXTRA_KEY_CURRENT_REMINDER
     */
    public static final String INTENT_EXTRA_KEY_CURRENT_REMINDER = "current_reminder";

    /**
     * add calendar
     */
    public static final String AURO_ADD_CALENDAR = "addCalendarSwitch_default";

    /**
     * TRANSIT_DEFAULT
     */
    public static final int TRANSIT_DEFAULT = 0;

    /**
     * TRANSIT_TASK
     */
    public static final int TRANSIT_TASK = 1;

    /**
     * item background color
     */
    public static final String ITEM_BACKGROUND_COLOR = "#1A007DFF";

    /**
     * KEY_FROM_FOLD
     */
    public static final String KEY_FROM_FOLD = "from_fold";

    /**
     * SHARE_BITMAP
     */
    public static final int SHARE_BITMAP = 1203;

    /**
     * SPLIT_NONE
     */
    public static final int SPLIT_NONE = 0;

    /**
     * SPLIT_ONLY_LAND
     */
    public static final int SPLIT_ONLY_LAND = 1;

    /**
     * SPLIT_LAND_AND_PORT
     */
    public static final int SPLIT_LAND_AND_PORT = 2;

    /**
     * SPLIT_COLUMNS_NUMBER_ONE
     */
    public static final int SPLIT_COLUMNS_NUMBER_ONE = 1;

    /**
     * SPLIT_COLUMNS_NUMBER_TWO
     */
    public static final int SPLIT_COLUMNS_NUMBER_TWO = 2;

    /**
     * ACTION_NOTE_EDITOR
     */
    public static final String ACTION_NOTE_EDITOR = "android.huawei.intent.action.note.edit";

    /**
     * ACTION_NOTE_EDITOR_SEARCH
     */
    public static final String ACTION_NOTE_EDITOR_SEARCH = "android.intent.action.VIEW";

}
