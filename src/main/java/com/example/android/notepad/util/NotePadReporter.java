package com.example.android.notepad.util;

import android.content.Context;
import android.util.Log;

import com.huawei.bd.Reporter;

public class NotePadReporter {
    private static final String TAG = "NotePadReporter";
    public static final int EVENT_ADD_NOTE = 1;
    public static final int EVENT_SEARCH_NOTES = 2;
    public static final int EVENT_ADD_NOTE_FROM_WIDGET = 3;
    public static final int EVENT_VIEW_ONE_NOTE = 4;
    public static final int EVENT_ENTER_MY_FAVOURITE = 5;
    public static final int EVENT_ENTER_SETTINGS = 6;
    public static final int EVENT_ADD_BULLET = 7;
    public static final int EVENT_ADD_IMAGE = 8;
    public static final int EVENT_SHARE_NOTE = 9;
    public static final int EVENT_MAKE_A_MARK = 10;
    public static final int EVENT_VIEW_ONE_NOTE_FROM_WIDGET = 11;
    /**
     * This holds the same value, 11, as EVENT_VIEW_ONE_NOTE_FROM_WIDGET. The two events therefore
     * carry the same event id.
     */
    public static final int EVENT_ENTER_NOTEPAD = 11;
    public static final int EVENT_CLICK_MENU = 12;
    public static final int EVENT_TAKE_PHOTO = 13;
    public static final int EVENT_ADD_REMINDER = 14;
    public static final int EVENT_ADD_REMINDER_TYPE = 15;
    public static final int EVENT_ADD_INTELLIGENT_REMINDER = 16;
    public static final int EVENT_ADD_LOCATION_REMINDER = 17;
    public static final int EVENT_ADD_TIME_REMINDER = 18;
    public static final int EVENT_LOCATION_REMINDER_AGREE_TYPE = 19;
    public static final int EVENT_INTELLIGENT_REMINDER_AGREE_TYPE = 20;
    public static final int EVENT_LOCATION_REMINDER_INPUT = 21;
    public static final int EVENT_LOCATION_REMINDER_AREA = 22;
    public static final int EVENT_LOCATION_REMINDER_TIME = 23;
    public static final int EVENT_INTELLIGENT_REMINDER_SET_LOCATION = 24;
    public static final int EVENT_INTELLIGENT_REMINDER_SET_TIME = 25;
    public static final int EVENT_TIME_REMINDER_SET_TIME = 26;

    // The reminder time unit is day
    public static final long REMIND_TIME_DAY = 24 * 60 * 60 * 1000L ;
    /**
     * These radii, in metres, are the values that reportLocationReminderArea maps to the area type
     * indexes below.
     */
    public static final int REMIND_RADIUS_500 = 500;
    public static final int REMIND_RADIUS_1000 = 1000;
    public static final int REMIND_RADIUS_2000 = 2000;
    /**
     * These are day counts. They are compared against the duration divided by REMIND_TIME_DAY in
     * reportLocationReminderTime.
     */
    public static final int REMIND_TIME_1DAY = 1;
    public static final int REMIND_TIME_2DAY = 2;
    public static final int REMIND_TIME_3DAY = 3;
    public static final int REMIND_TIME_1WEEK = 7;
    /**
     * These are the payload indexes for the reported area. They restart at 0 and are independent
     * of the event ids above.
     */
    public static final int EVENT_TYPE_LOCATION_REMINDER_AREA_500 = 0;
    public static final int EVENT_TYPE_LOCATION_REMINDER_AREA_1000 = 1;
    public static final int EVENT_TYPE_LOCATION_REMINDER_AREA_2000 = 2;
    /**
     * These are the payload indexes for the reported duration. The 1-week type is 3, even though
     * REMIND_TIME_1WEEK is 7.
     */
    public static final int EVENT_TYPE_LOCATION_REMINDER_TIME_1DAY = 0;
    public static final int EVENT_TYPE_LOCATION_REMINDER_TIME_2DAY = 1;
    public static final int EVENT_TYPE_LOCATION_REMINDER_TIME_3DAY = 2;
    public static final int EVENT_TYPE_LOCATION_REMINDER_TIME_1WEEK = 3;

    // Event type.
    public static final int EVENT_TYPE_AGREE = 0;
    public static final int EVENT_TYPE_CANCEL = 1;
    public static final int EVENT_TYPE_NEVER_ASK = 2;
    /**
     * These are the operType values for reportAddReminderType. They go into the payload, not into
     * the event id.
     */
    public static final int EVENT_TYPE_ADD_INTELLIGENT_REMINDER = 0;
    public static final int EVENT_TYPE_ADD_LOCATION_REMINDER = 1;
    public static final int EVENT_TYPE_ADD_TIME_REMINDER = 2;

    /**
     * The event ids from 101 upward form a second block after 1 to 26. Changing a value changes
     * the id under which the event is reported.
     */
    public static final int EVNET_CREATE_SAVE = 101;
    public static final int EVNET_CREATE_CANCEL = 102;
    public static final int EVNET_NOTEPAD_WIDGET_ON = 103;
    public static final int EVNET_NOTEPAD_WIDGET_OFF = 104;
    public static final int EVNET_WIDGET_VIEWMORE = 105;
    public static final int EVNET_SAVE_LACKOFMEMORY = 106;
    public static final int EVNET_CLICK_BULLET = 107;
    public static final int EVENT_SHARE_TYPE = 108;
    public static final int EVNET_BROW = 110;
    public static final int EVNET_BROW_LINK_TYPE = 111;
    public static final int EVNET_KETWORDS = 120;
    public static final int EVNET_KETWORDS_TYPE = 121;
    public static final int EVNET_NOTEPAD_MULTISELECT = 130;
    public static final int EVNET_NOTEPAD_MULTISELECT_ALL = 131;
    public static final int EVNET_NOTEPAD_MULTISELECT_DELETE = 132;
    public static final int EVNET_NOTEPAD_SAVE = 133;
    public static final int EVNET_NOTEPAD_CANCEL = 134;
    public static final int ENVENT_DETAIL_PRINT = 135;
    public static final int ENVENT_DETAIL_DELETE = 136;
    public static final int ENVENT_VIEW_TYPE = 137;
    public static final int ENVENT_NEW_FOLD = 140;
    public static final int ENVENT_SAVE_MODIFY_FOLD_NAME = 141;
    public static final int ENVENT_FOLD_LIST = 142;
    public static final int ENVENT_NEW_FOLD_IN_FAVORITE = 143;
    public static final int ENVENT_NEW_NOTE_IN_FOLD = 144;
    public static final int ENVENT_MOVE_NOTE_TO_FOLD = 145;
    public static final int ENVENT_DELETE_FOLD = 146;
    public static final int ENVENT_RENAME_FOLD = 147;
    public static final int ENVENT_DELETE_FOLD_ITEM = 148;
    public static final int SHARE_TYPE = 150;
    public static final int DRAWER_ITEM_ALL_NOTES = 151;
    public static final int DRAWER_ITEM_REMINDERS = 152;
    public static final int DRAWER_ITEM_TO_DO = 153;
    public static final int DRAWER_ITEM_FAVORITE = 154;
    public static final int DRAWER_SETTINGS = 155;
    public static final int OPEN_DRAWER_MENU = 156;
    public static final int AUTO_SAVE_FROM_ENTER_TO_END_EDIT_TIME = 157;
    public static final int EVENT_CLICK_OPEN_FONTSTYLE_LAYOUT = 158;
    public static final int EVENT_CLICK_CLOSE_FONTSTYLE_LAYOUT = 159;
    public static final int EVENT_CLICK_TAB_SPAN = 160;
    public static final int EVENT_CLICK_FONT_STYLE = 161;
    public static final int EVENT_SELECT_FONTSIZE = 162;

    /**
     * define the cancel event of tag editor.
     */
    public static final int TAG_EDIT_CANCEL = 163;

    /**
     * define the confirm event of tag editor.
     */
    public static final int TAG_EDIT_CONFIRM = 164;

    /**
     * define the color edit event of tag color editor.
     */
    public static final int TAG_EDIT_COLOR_EDIT = 165;

    /**
     * define the color select event of tag color editor.
     */
    public static final int TAG_EDIT_COLOR_SELECT = 166;

    /**
     * define the edit name event of tag name edit.
     */
    public static final int TAG_EDIT_EDIT_NAME = 167;

    /**
     * define the select tag event of tag menu list.
     */
    public static final int TAG_EDIT_SELECT_TAGS = 168;

    /**
     * define the delete tag event of tag menu list.
     */
    public static final int TAG_EDIT_DELETE_TAGS = 169;

    /**
     * define the login account event of tag menu list.
     */
    public static final int LOGIN_ACCOUNT_SUCCESS = 170;

    /**
     * define the operation of edit tag menu list on drawer item.
     */
    public static final int EDIT_TAGS_FROM_DRAWER = 171;

    /**
     * define the operation of add new tag on drawer item.
     */
    public static final int ADD_TAGS_FROM_DRAWER = 172;

    /**
     * define the switch open setting item of calendar key word function.
     */
    public static final int SETTINGS_CALENDAR_SWITCH_OPEN = 173;

    /**
     * define the switch close setting item of calendar key word function.
     */
    public static final int SETTINGS_CALENDAR_SWITCH_OFF = 174;

    /**
     * define the event of adding tag when editing a note.
     */
    public static final int ENTER_ADD_TAG = 175;

    /**
     * define show short menu when slidding left in notes list.
     */
    public static final int SLIDE_SHOETCUT_MENU = 176;

    /**
     * define add note to favorite from shortcut menu.
     */
    public static final int SHOETCUT_MENU_FAVORITE = 177;

    /**
     * define delete note from shortcut menu.
     */
    public static final int SHOETCUT_MENU_DELETE = 178;

    /**
     * define Select All item event for a tag in take manager activity.
     */
    public static final int NOTE_SELECT_ALL = 179;

    /**
     * define Select Delete item event for a tag in take manager activity.
     */
    public static final int NOTE_SELECT_DELETE = 180;

    /**
     * define the save new tag name  event when editing a note .
     */
    public static final int SAVE_NEW_TAG_NAME = 181;

    /**
     * This is the payload value for reportDeleteFoldItem. It restarts at 0 and is independent of
     * the event ids.
     */
    public static final int DELETE_FOLD_AND_NOTE = 0;
    public static final int DELETE_FOLD_ONLY = 1;
    public static final int DELETE_CANCEL = 2;
    /**
     * These are the span types accepted by reportClickTabSpan. Only the first two pass its range
     * check.
     */
    public static final int TYPE_NUMBER_SPAN = 0;
    public static final int TYPE_LETTER_SPAN = 1;
    public static final int TYPE_BULLET_SPAN = 2;
    public static final int TYPE_CELL_SPAN = 3;
    /**
     * These values restart at 0 and share their numbers with the span and delete types. No method
     * in this class refers to them.
     */
    public static final int TYPE_LEFT = 0;
    public static final int TYPE_RIGHT = 1;


    public static void reportAddNoteSubscription(Context context) {
        // The empty string is passed as the payload, so this event carries no attributes.
        Reporter.e(context, EVENT_ADD_NOTE, "");
    }

    public static void reportAddNoteFromWidgetSubscription(Context context) {
        Reporter.e(context, EVENT_ADD_NOTE_FROM_WIDGET, "");
    }

    public static void reportSearchNotesSubscription(Context context) {
        Reporter.e(context, EVENT_SEARCH_NOTES, "");
    }

    public static void reportViewOneNoteSubscription(Context context) {
        Reporter.e(context, EVENT_VIEW_ONE_NOTE, "");
    }

    public static void reportViewOneNoteFromWidgetSubscription(Context context) {
        Reporter.e(context, EVENT_VIEW_ONE_NOTE_FROM_WIDGET, "");
    }

    public static void reportEnterMyFavouriteSubscription(Context context) {
        Reporter.e(context, EVENT_ENTER_MY_FAVOURITE, "");
    }

    public static void reportEnterSettingsSubscription(Context context) {
        Reporter.e(context, EVENT_ENTER_SETTINGS, "");
    }

    public static void reportAddBulletSubscription(Context context) {
        Reporter.e(context, EVENT_ADD_BULLET, "");
    }

    public static void reportAddImageSubscription(Context context) {
        Reporter.e(context, EVENT_ADD_IMAGE, "");
    }

    public static void reportShareNoteSubscription(Context context) {
        Reporter.e(context, EVENT_SHARE_NOTE, "");
    }

    public static void reportMarkSubscription(Context context) {
        Reporter.e(context, EVENT_MAKE_A_MARK, "");
    }

    public static void reportEnterNotePad(Context context) {
        // Unlike the methods above, this one sends only the event id, with no payload argument.
        Reporter.c(context, EVENT_ENTER_NOTEPAD);
    }

    /**
     * Add take photo operation report.
     *
     * @param context Checked Context being used.
     */
    public static void reportTakePhotoSubscription(Context context) {
        Reporter.c(context, EVENT_TAKE_PHOTO);
    }

    /**
     * The notepad has a menu click operation report.
     *
     * @param context Checked Context being used.
     */
    public static void reportClickMenuSubscription(Context context) {
        Reporter.c(context, EVENT_CLICK_MENU);
    }

    /**
     * Add reminder operation report.
     *
     * @param context Checked Context being used.
     */
    public static void reportAddReminderSubscription(Context context) {
        Reporter.c(context, EVENT_ADD_REMINDER);
    }

    /**
     * Add reminder type operation report.
     *
     * @param context Checked Context being used.
     * @param operType Event type, including EVENT_TYPE_ADD_INTELLIGENT_REMINDER,
     * EVENT_TYPE_ADD_LOCATION_REMINDER, or EVENT_TYPE_ADD_TIME_REMINDER.
     */
    public static void reportAddReminderType(Context context, int operType) {
        // operType is concatenated unchecked, so any int is reported as given, for example
        // {EVENT_ADD_REMINDER_TYPE:1} for a location reminder.
        Reporter.e(context, EVENT_ADD_REMINDER_TYPE, "{EVENT_ADD_REMINDER_TYPE:" + operType + "}");
    }

    /**
     * User's choice operation report when using location reminder.
     *
     * @param context Checked Context being used.
     * @param eventType Event type, including EVENT_TYPE_AGREE, EVENT_TYPE_CANCEL or
     * EVENT_TYPE_NEVER_ASK.
     * @param type Reminder type; 2 is reported as EVENT_LOCATION_REMINDER_AGREE_TYPE,
     * anything else as EVENT_INTELLIGENT_REMINDER_AGREE_TYPE.
     */
    public static void reportReminderAgreeType(Context context,
                                               int eventType, int type) {
        // Only the value 2 selects the location event; every other value, including 0 and negative
        // ones, falls through to the intelligent reminder event. The payload is the same in both
        // branches.
        if (2 == type) {
            Reporter.e(context, EVENT_LOCATION_REMINDER_AGREE_TYPE,
                    "{EVENT_REMINDER_AGREE_TYPE:" + eventType + "}");
        } else {
            Reporter.e(context, EVENT_INTELLIGENT_REMINDER_AGREE_TYPE,
                    "{EVENT_REMINDER_AGREE_TYPE:" + eventType + "}");
        }
    }

    /**
     * Location reminder keywords operation report.
     *
     * @param context Checked Context being used.
     */
    public static void reportLocationReminderInput(Context context) {
        Reporter.c(context, EVENT_LOCATION_REMINDER_INPUT);
    }

    /**
     * Location reminder area report,
     * which help to collect the around range users made when using location reminder.
     *
     * @param context Checked Context being used.
     * @param radius Location reminder radius, 500m, 1000m, 2000m.
     */
    public static void reportLocationReminderArea(Context context, int radius) {
        // Starts as the 500 m type, so 500 and any radius not listed below, such as 750 or 0, are
        // reported as type 0.
        int type = EVENT_TYPE_LOCATION_REMINDER_AREA_500;
        // The case labels compare the radius in metres against the REMIND_RADIUS_* values. The
        // reported value is the EVENT_TYPE_LOCATION_REMINDER_AREA_* index, not the radius itself.
        switch (radius) {
            case REMIND_RADIUS_1000:
                type = EVENT_TYPE_LOCATION_REMINDER_AREA_1000;
                break;
            case REMIND_RADIUS_2000:
                type = EVENT_TYPE_LOCATION_REMINDER_AREA_2000;
                break;
            default:
                break;
        }
        // For a 2000 m radius the payload is {EVENT_LOCATION_REMINDER_AREA_TYPE:2}.
        Reporter.e(context, EVENT_LOCATION_REMINDER_AREA,
                "{EVENT_LOCATION_REMINDER_AREA_TYPE:" + type + "}");
    }

    /**
     * Location reminder time report,
     * which help to collect the time duration users made when using location reminder.
     *
     * @param context Checked Context being used.
     * @param validateDate Location reminder time duration, in millisecond.
     */
    public static void reportLocationReminderTime(Context context, long validateDate) {
        // Integer division truncates toward zero, so 172,800,000 ms gives day 2 and 1.5 days
        // (129,600,000 ms) gives day 1.
        int day = (int) (validateDate / REMIND_TIME_DAY);
        // Only 1, 2 and 7 whole days have their own type. Every other day count falls to the 3-day
        // type, for example 0, 3, 5 or a negative duration.
        int type;
        if (REMIND_TIME_1DAY == day) {
            type = EVENT_TYPE_LOCATION_REMINDER_TIME_1DAY;
        } else if (REMIND_TIME_2DAY == day) {
            type = EVENT_TYPE_LOCATION_REMINDER_TIME_2DAY;
        } else if (REMIND_TIME_1WEEK == day) {
            type = EVENT_TYPE_LOCATION_REMINDER_TIME_1WEEK;
        } else {
            type = EVENT_TYPE_LOCATION_REMINDER_TIME_3DAY;
        }
        // For a 7-day duration the payload is {EVENT_LOCATION_REMINDER_TIME_TYPE:3}.
        Reporter.e(context, EVENT_LOCATION_REMINDER_TIME,
                "{EVENT_LOCATION_REMINDER_TIME_TYPE:" + type + "}");
    }

    /**
     * Intelligent reminder setting location operation report.
     *
     * @param context Checked Context being used.
     */
    public static void reportIntelligentReminderSetLocation(Context context) {
        Reporter.c(context, EVENT_INTELLIGENT_REMINDER_SET_LOCATION);
    }

    /**
     * Intelligent reminder setting location time operation report,
     * which help to collect the time duration users made when using intelligent reminder.
     *
     * @param context Checked Context being used.
     */
    public static void reportIntelligentReminderSetTime(Context context) {
        Reporter.c(context, EVENT_INTELLIGENT_REMINDER_SET_TIME);
    }

    /**
     * General reminder setting location operation report.
     *
     * @param context Checked Context being used.
     */
    public static void reportTimeReminderSetTime(Context context) {
        Reporter.c(context, EVENT_TIME_REMINDER_SET_TIME);
    }


    /**
     * Add the three parameter modes of new size.
     *
     * @param context Checked Context being used.
     */
    public static void reporCreateSave(Context context) {
        Reporter.c(context, EVNET_CREATE_SAVE);
    }

    /**
     * Add the three parameter modes of new cancel.
     *
     * @param context Checked Context being used.
     */
    public static void reporCreateCancel(Context context) {
        Reporter.c(context, EVNET_CREATE_CANCEL);
    }

    /**
     * Notepad to add the desktop widget.
     *
     * @param context Checked Context being used.
     */
    public static void reportAddWidget(Context context) {
        Reporter.c(context, EVNET_NOTEPAD_WIDGET_ON);
    }

    /**
     * Remove widget from the desktop from notepad.
     *
     * @param context Checked Context being used.
     */
    public static void reportRemoveWidget(Context context) {
        Reporter.c(context, EVNET_NOTEPAD_WIDGET_OFF);
    }

    /**
     * Desktop statistical view more click event.
     *
     * @param context Checked Context being used.
     */
    public static void reportWidgetViewMore(Context context) {
        Reporter.c(context, EVNET_WIDGET_VIEWMORE);
    }

    /**
     * The memory shortage and cannot saving.
     *
     * @param context Checked Context being used.
     */
    public static void reportLackOfMemory(Context context) {
        Reporter.c(context, EVNET_SAVE_LACKOFMEMORY);
    }

    /**
     * To participate in editing the body, click the bullet point.
     *
     * @param context Checked Context being used.
     */
    public static void reportClickBullet(Context context) {
        Reporter.c(context, EVNET_CLICK_BULLET);
    }

    /**
     * Share an event when the user sent as text during the share.
     *
     * @param context Checked Context being used.
     */
    public static void reportShareTypeText(Context context) {
        // Text sharing is reported as 1, image sharing as 2 and both together as 3, all under the
        // same EVENT_SHARE_TYPE id.
        Reporter.e(context, EVENT_SHARE_TYPE, "{EVENT_SHARE_TYPE:" + 1 + "}");
    }

    /**
     * Share an event when the user sent as pictures during the share.
     *
     * @param context Checked Context being used.
     */
    public static void reportShareTypeImage(Context context) {
        Reporter.e(context, EVENT_SHARE_TYPE, "{EVENT_SHARE_TYPE:" + 2 + "}");
    }

    /**
     * There are users sharing that are both text and pictures event.
     *
     * @param context Checked Context being used.
     */
    public static void reportShareTypeAll(Context context) {
        Reporter.e(context, EVENT_SHARE_TYPE, "{EVENT_SHARE_TYPE:" + 3 + "}");
    }

    /**
     * Body to participate in the browser jump.
     *
     * @param context Checked Context being used.
     */
    public static void reportBrow(Context context) {
        Reporter.c(context, EVNET_BROW);
    }

    /**
     * The body to which the activity is clicked, the jump to browser.
     *
     * @param context Checked Context being used.
     */
    public static void reportBrowOpen(Context context) {
        // The link actions share EVNET_BROW_LINK_TYPE and differ only in the payload: open is 0,
        // copy 1, bookmark 2 and edit 3.
        Reporter.e(context, EVNET_BROW_LINK_TYPE, "{EVNET_BROW_LINK_TYPE:" + 0 + "}");
    }

    /**
     * The body to which the copy is clicked,
     * the jump to the browser was activated
     * by clicking Copy to Clipboard.
     *
     * @param context Checked Context being used.
     */
    public static void reportBrowCopy(Context context) {
        Reporter.e(context, EVNET_BROW_LINK_TYPE, "{EVNET_BROW_LINK_TYPE:" + 1 + "}");
    }

    /**
     * The body to which Add con
     * the bookmark add collection and jump
     *  to the browser.
     *
     * @param context Checked Context being used.
     */
    public static void reportBrowAddTOBookmarks(Context context) {
        Reporter.e(context, EVNET_BROW_LINK_TYPE, "{EVNET_BROW_LINK_TYPE:" + 2 + "}");
    }

    /**
     * Past the content clicked the browser jump
     *  when try to chang the browser link
     *  into words.
     *
     * @param context Checked Context being used.
     */
    public static void reportBrowEdit(Context context) {
        Reporter.e(context, EVNET_BROW_LINK_TYPE, "{EVNET_BROW_LINK_TYPE:" + 3 + "}");
    }

    /**
     * Jump to enter the body the calendar numbers and letters.
     *
     * @param context Checked Context being used.
     */
    public static void reportketwords(Context context) {
        Reporter.c(context, EVNET_KETWORDS);
    }

    /**
     * click To call telephone app to mark the events.
     *
     * @param context Checked Context being used.
     */
    public static void reportKetwordsCall(Context context) {
        // The keyword actions share EVNET_KETWORDS_TYPE and differ only in the payload value: call
        // is 1, message 2, clipboard 3, new contact 4, save to contact 5 and edit 6.
        Reporter.e(context, EVNET_KETWORDS_TYPE, "{EVNET_KETWORDS_TYPE:" + 1 + "}");
    }

    /**
     * click To send the message to send
     * the event to the message.
     *
     * @param context Checked Context being used.
     */
    public static void reportKetwordsSendmessage(Context context) {
        Reporter.e(context, EVNET_KETWORDS_TYPE, "{EVNET_KETWORDS_TYPE:" + 2 + "}");
    }

    /**
     * Click Copy to Clipboard
     *  event that copy body to clipboard.
     *
     * @param context Checked Context being used.
     */
    public static void reportKetwordsCopytoclipboard(Context context) {
        Reporter.e(context, EVNET_KETWORDS_TYPE, "{EVNET_KETWORDS_TYPE:" + 3 + "}");
    }

    /**
     * click Create New Connection to new
     *  connection events.
     *
     * @param context Checked Context being used.
     */
    public static void reportKetwordsCreateNewcontact(Context context) {
        Reporter.e(context, EVNET_KETWORDS_TYPE, "{EVNET_KETWORDS_TYPE:" + 4 + "}");
    }

    /**
     * Click To save the contact
     *  to save contact events.
     *
     * @param context Checked Context being used.
     */
    public static void reportKetwordsSaveTocontact(Context context) {
        Reporter.e(context, EVNET_KETWORDS_TYPE, "{EVNET_KETWORDS_TYPE:" + 5 + "}");
    }

    /**
     * Jump from the body into the calendar texts,
     *  and enter the event means that the text
     * can be changed.
     *
     * @param context Checked Context being used.
     */
    public static void reportKetwordsEdit(Context context) {
        Reporter.e(context, EVNET_KETWORDS_TYPE, "{EVNET_KETWORDS_TYPE:" + 6 + "}");
    }

    /**
     * Notebook list enter multiple selection event.
     *
     * @param context Checked Context being used.
     */
    public static void reportMultiSelect(Context context) {
        Reporter.c(context, EVNET_NOTEPAD_MULTISELECT);
    }

    /**
     * Multi-selection interface to select all the events.
     *
     * @param context Checked Context being used.
     */
    public static void reportMultiSelectAll(Context context) {
        Reporter.c(context, EVNET_NOTEPAD_MULTISELECT_ALL);
    }

    /**
     * Multi-selection page deletion event.
     *
     * @param context Checked Context being used.
     */
    public static void reportMultiSelectDELETE(Context context) {
        Reporter.c(context, EVNET_NOTEPAD_MULTISELECT_DELETE);
    }

    /**
     * Keep the event when up in the multi-selection interface.
     *
     * @param context Checked Context being used.
     */
    public static void reportSave(Context context) {
        Reporter.c(context, EVNET_NOTEPAD_SAVE);
    }

    /**
     * The multi-select interface to drop-out button
     * the ECALLED event if not selected remains where it is.
     *
     * @param context Checked Context being used.
     */
    public static void reportCancel(Context context) {
        Reporter.c(context, EVNET_NOTEPAD_CANCEL);
    }

    /**
     * Print the event on the detail page.
     *
     * @param context Checked Context being used.
     */
    public static void reportPrint(Context context) {
        Reporter.c(context, ENVENT_DETAIL_PRINT);
    }

    /**
     * Delete the event detail page.
     *
     * @param context Checked Context being used.
     */
    public static void reportDelete(Context context) {
        Reporter.c(context, ENVENT_DETAIL_DELETE);
    }

    /**
     * Switch to show in the way of the event sheet timeline.
     *
     * @param context Checked Context being used.
     */
    public static void reportViewTypeTimeLine(Context context) {
        // Timeline is reported as 1 and grid as 2 under ENVENT_VIEW_TYPE.
        Reporter.e(context, ENVENT_VIEW_TYPE, "{ENVENT_VIEW_TYPE:" + 1 + "}");
    }

    /**
     * Switch to show in the way of the event grid sheet.
     *
     * @param context Checked Context being used.
     */
    public static void reportViewTypeGrid(Context context) {
        Reporter.e(context, ENVENT_VIEW_TYPE, "{ENVENT_VIEW_TYPE:" + 2 + "}");
    }

    /**
     * Add the new event.
     *
     * @param context Checked Context being used.
     */
    public static void reportNewFold(Context context) {
        Reporter.c(context, ENVENT_NEW_FOLD);
    }

    /**
     * The event is set to save the file name.
     *
     * @param context Checked Context being used.
     */
    public static void reportSaveModifyFoldName(Context context) {
        // Save and cancel share ENVENT_SAVE_MODIFY_FOLD_NAME. MODIFY_TYPE 0 means save and 1 means
        // cancel.
        Reporter.e(context, ENVENT_SAVE_MODIFY_FOLD_NAME, "{MODIFY_TYPE:" + 0 + "}");
    }

    /**
     * The event to cancel the settings file name.
     *
     * @param context Checked Context being used.
     */
    public static void reportCancelModifyFoldName(Context context) {
        Reporter.e(context, ENVENT_SAVE_MODIFY_FOLD_NAME, "{MODIFY_TYPE:" + 1 + "}");
    }

    /**
     * Event to enter the sorting page.
     *
     * @param context Checked Context being used.
     */
    public static void reportFoldList(Context context) {
        // This is the only report method in this group that also writes a debug log line.
        Log.d(TAG, "reportFoldList");
        Reporter.c(context, ENVENT_FOLD_LIST);
    }

    /**
     * Add the My Favourites folder event.
     *
     * @param context Checked Context being used.
     */
    public static void reportNewFoldInFavorite(Context context) {
        Reporter.c(context, ENVENT_NEW_FOLD_IN_FAVORITE);
    }

    /**
     * Add a new text event to the event page.
     *
     * @param context Checked Context being used.
     */
    public static void reportNewFoldInFold(Context context) {
        Reporter.c(context, ENVENT_NEW_NOTE_IN_FOLD);
    }

    /**
     * Moved to event event that the header file.
     *
     * @param context Checked Context being used.
     */
    public static void reportMoveToFold(Context context) {
        Reporter.c(context, ENVENT_MOVE_NOTE_TO_FOLD);
    }

    /**
     * Delete the file folder.
     *
     * @param context Checked Context being used.
     */
    public static void reportDeleteFold(Context context) {
        Reporter.c(context, ENVENT_DELETE_FOLD);
    }

    /**
     * Re-name the file folder.
     *
     * @param context Checked Context being used.
     */
    public static void reportReNameFold(Context context) {
        Reporter.c(context, ENVENT_RENAME_FOLD);
    }

    /**
     * Delete the file under each item folder text.
     *
     * @param context Checked Context being used.
     */
    public static void reportDeleteFoldItem(Context context, int type) {
        // type is passed through unchecked. The DELETE_FOLD_AND_NOTE, DELETE_FOLD_ONLY and
        // DELETE_CANCEL constants (0 to 2) are the values defined for it.
        Reporter.e(context, ENVENT_DELETE_FOLD_ITEM, "{DELETE_TYPE:" + type + "}");
    }

    /**
     * Share the content to share the type.
     *
     * @param context Checked Context being used.
     */
    public static void reportShareType(Context context, int type) {
        // This uses SHARE_TYPE (150), a different event id from EVENT_SHARE_TYPE (108), with a
        // caller-supplied type.
        Reporter.e(context, SHARE_TYPE, "{SHARE_TYPE:" + type + "}");
    }

    /**
     * Temp Drawer Item:All Notes.
     * @param context Checked Context being used.
     */
    public static void reportDrawerItemAllNotes(Context context) {
        Reporter.c(context, DRAWER_ITEM_ALL_NOTES);
    }

    /**
     * Temp Drawer Item:Reminders.
     * @param context Checked Context being used.
     */
    public static void reportDrawerItemReminders(Context context) {
        Reporter.c(context, DRAWER_ITEM_REMINDERS);
    }

    /**
     * Temp Drawer Item:To-Do.
     * @param context Checked Context being used.
     */
    public static void reportDrawerItemToDo(Context context) {
        Reporter.c(context, DRAWER_ITEM_TO_DO);
    }

    /**
     * Temp Drawer Item:Favorite.
     * @param context Checked Context being used.
     */
    public static void reportDrawerItemFavorite(Context context) {
        Reporter.c(context, DRAWER_ITEM_FAVORITE);
    }

    /**
     * Temp Drawer Item:Settings.
     * @param context Checked Context being used.
     */
    public static void reportDrawerSettings(Context context) {
        Reporter.c(context, DRAWER_SETTINGS);
    }

    /**
     * Report operating Drawer Menu in drawer.
     * @param context Checked Context being used.
     */
    public static void reportOperDrawerMenu(Context context) {
        Reporter.c(context, OPEN_DRAWER_MENU);
    }

    /**
     * Report auto save note content time.
     * @param context Checked Context being used.
     * @param time auto save note content time
     */
    public static void reportAutoSaveFromEnterToEndEdit(Context context, long time) {
        // The time is written as the raw long, for example
        // {AUTO_SAVE_FROM_ENTER_TO_END_EDIT_TIME:3500} for 3500.
        Reporter.e(context, AUTO_SAVE_FROM_ENTER_TO_END_EDIT_TIME,
                "{AUTO_SAVE_FROM_ENTER_TO_END_EDIT_TIME:" + time + "}");
    }

    /**
     * Report click open font style layout count.
     * @param context Checked Context being used
     */
    public static void reportClickOpenFontStyleLayout(Context context) {
        // From here on, each method returns early on a null context and logs a warning. The
        // methods above this one pass the context on without any check.
        if (context == null) {
            Log.w(TAG,"reportClickOpenFontStyleLayout error context is null");
            return;
        }
        Reporter.c(context, EVENT_CLICK_OPEN_FONTSTYLE_LAYOUT);
    }

    /**
     * Report click close font style layout count.
     * @param context Checked Context being used
     */
    public static void reportClickCloseFontStyleLayout(Context context) {
        if (context == null) {
            Log.w(TAG,"reportClickCloseFontStyleLayout error context is null");
            return;
        }
        Reporter.c(context, EVENT_CLICK_CLOSE_FONTSTYLE_LAYOUT);
    }

    /**
     * Report click circle tab span count.
     * @param context Checked Context being used
     * @param type circle tab span
     */
    public static void reportClickTabSpan(Context context, int type) {
        // Only TYPE_NUMBER_SPAN (0) and TYPE_LETTER_SPAN (1) pass this check. TYPE_BULLET_SPAN (2)
        // and TYPE_CELL_SPAN (3) are logged and dropped, as is a null context.
        if (context == null || type < TYPE_NUMBER_SPAN || type > TYPE_LETTER_SPAN) {
            Log.w(TAG,"reportClickTabSpan error  type = " + type);
            return;
        }
        Reporter.e(context, EVENT_CLICK_TAB_SPAN, "{EVENT_CLICK_TAB_SPAN_TYPE:" + type);
    }

    /**
     * Report click circle font style count.
     * @param context Checked Context being used
     * @param type circle font style
     */
    public static void reportClickFontStyle(Context context, int type) {
        // Only the context is checked. Any type value is reported as given.
        if (context == null) {
            Log.w(TAG,"reportClickFontStyle error  type = " + type);
            return;
        }
        Reporter.e(context, EVENT_CLICK_FONT_STYLE, "{EVENT_CLICK_FONT_STYLE_TYPE:" + type);
    }

    /**
     * Report select font size count.
     * @param context Checked Context being used
     * @param type circle font size
     */
    public static void reportSelectFontSize(Context context, int type) {
        if (context == null) {
            Log.w(TAG,"reportSelectFontSize error  type = " + type);
            return;
        }
        Reporter.e(context, EVENT_SELECT_FONTSIZE, "{EVENT_SELECT_FONTSIZE_TYPE:" + type);
    }

    /**
     * Report Cancel button on tag editor.
     * @param context Checked Context being used
     */
    public static void reportTagEditCancel(Context context) {
        if (context == null) {
            Log.w(TAG,"reportTagEditCancel error");
            return;
        }
        Reporter.c(context, TAG_EDIT_CANCEL);
    }

    /**
     * Report Confirm button on tag editor.
     * @param context Checked Context being used
     */
    public static void reportTagEditConfirm(Context context) {
        if (context == null) {
            Log.w(TAG,"reportTagEditConfirm error");
            return;
        }
        Reporter.c(context, TAG_EDIT_CONFIRM);
    }

    /**
     * Report color selection on tag color editor.
     * @param context Checked Context being used
     */
    public static void reportTagEditColorEdit(Context context) {
        if (context == null) {
            Log.w(TAG,"reportTagEditColorEdit error");
            return;
        }
        Reporter.c(context, TAG_EDIT_COLOR_EDIT);
    }

    /**
     * Report the colors set from tag color editor.
     * @param context Checked Context being used
     */
    public static void reportTagEditColorSelect(Context context, String color) {
        if (context == null) {
            Log.w(TAG,"reportTagEditColorSelect error");
            return;
        }
        // The color string is concatenated as is, so a null color appears as the text "null".
        Reporter.e(context, TAG_EDIT_COLOR_SELECT, "{TAG_EDIT_COLOR_SELECT_COLOR:" + color);
    }

    /**
     * Report the name edit on tag name editor.
     * @param context Checked Context being used
     */
    public static void reportTagEditName(Context context) {
        if (context == null) {
            Log.w(TAG,"reportTagEditName error");
            return;
        }
        Reporter.c(context, TAG_EDIT_EDIT_NAME);
    }

    /**
     * Report the select operation on tag menu list.
     * @param context Checked Context being used
     */
    public static void reportTagEditSelectTags(Context context, String tagName) {
        if (context == null) {
            Log.w(TAG,"reportTagEditSelectTags error");
            return;
        }
        // A null tagName is written as the text "null" in the payload.
        Reporter.e(context, TAG_EDIT_SELECT_TAGS, "{TAG_EDIT_SELECT_TAGS_NAME:" + tagName);
    }

    /**
     * Report the delete operation on tag menu list.
     * @param context Checked Context being used
     */
    public static void reportTagEditDeleteTags(Context context) {
        if (context == null) {
            Log.w(TAG,"reportTagEditDeleteTags error");
            return;
        }
        Reporter.c(context, TAG_EDIT_DELETE_TAGS);
    }

    /**
     * Report the event on login HuaweiId account success.
     * @param context Checked Context being used
     */
    public static void reportLoginAccount(Context context) {
        if (context == null) {
            Log.w(TAG,"reportLoginAccount error");
            return;
        }
        Reporter.c(context, LOGIN_ACCOUNT_SUCCESS);
    }

    /**
     * Report the event on edit tag menu list in option menu.
     * @param context Checked Context being used
     */
    public static void reportEditTagsFromDrawer(Context context) {
        if (context == null) {
            Log.w(TAG,"reportEditTagsFromDrawer error");
            return;
        }
        Reporter.c(context, EDIT_TAGS_FROM_DRAWER);
    }

    /**
     * Report the event on add new tag in option menu.
     * @param context Checked Context being used
     */
    public static void reportAddTagsFromDrawer(Context context) {
        if (context == null) {
            Log.w(TAG,"reportAddTagsFromDrawer error");
            return;
        }
        Reporter.c(context, ADD_TAGS_FROM_DRAWER);
    }

    /**
     * Report the event on open calendar keyword recognizing function in setting item.
     * @param context Checked Context being used
     */
    public static void reportOpenCalendarSwitch(Context context) {
        if (context == null) {
            Log.w(TAG,"reportOpenCalendarSwitch error");
            return;
        }
        Reporter.c(context, SETTINGS_CALENDAR_SWITCH_OPEN);
    }


    /**
     * Report the event on close calendar keyword recognizing function in setting item.
     * @param context Checked Context being used
     */
    public static void reportCloseCalendarSwitch(Context context) {
        if (context == null) {
            Log.w(TAG,"reportCloseCalendarSwitch error");
            return;
        }
        Reporter.c(context, SETTINGS_CALENDAR_SWITCH_OFF);
    }

    /**
     * Report the event on add tag when editing a note.
     * @param context Checked Context being used
     */
    public static void reportEnterAddTagForNote(Context context) {
        if (context == null) {
            // The log text names reportEnterEditTag, not this method's name, so search for that
            // string when tracing the warning.
            Log.w(TAG,"reportEnterEditTag error");
            return;
        }
        Reporter.c(context, ENTER_ADD_TAG);
    }

    /**
     * Report the event on slide shortcut menu
     *
     * @param context Checked Context being used
     */
    public static void reportSlideShortcutMenu(Context context) {
        if (context == null) {
            Log.w(TAG,"reportSlideShortcutMenu error");
            return;
        }
        Reporter.c(context, SLIDE_SHOETCUT_MENU);
    }

    /**
     * Report the event on add note to Favorite when using shortcut menu
     *
     * @param context Checked Context being used
     */
    public static void reportShortcutMenuFavorite(Context context) {
        if (context == null) {
            Log.w(TAG,"reportShortcutMenuFavorite error");
            return;
        }
        Reporter.c(context, SHOETCUT_MENU_FAVORITE);
    }

    /**
     * Report the event on delete note when using shortcut menu
     *
     * @param context Checked Context being used
     */
    public static void reportShortcutMenuDelete(Context context) {
        if (context == null) {
            Log.w(TAG,"reportShortcutMenuDelete error");
            return;
        }
        Reporter.c(context, SHOETCUT_MENU_DELETE);
    }

    /**
     * Report the event on select all notes for a tag in tag manager activity.
     * @param context Checked Context being used
     */
    public static void reportNoteSelectAll(Context context) {
        if (context == null) {
            Log.w(TAG,"reportNoteSelectAll error");
            return;
        }
        Reporter.c(context, NOTE_SELECT_ALL);
    }

    /**
     * Report the event on delete all notes for a tag in tag manager activity.
     * @param context Checked Context being used
     */
    public static void reportNoteSelectDelete(Context context) {
        if (context == null) {
            Log.w(TAG,"reportNoteSelectDelete error");
            return;
        }
        Reporter.c(context, NOTE_SELECT_DELETE);
    }

    /**
     * Report the event on save new tag name when editing a note.
     * @param context Checked Context being used
     */
    public static void reportSaveNewTagName(Context context, String tagName) {
        if (context == null) {
            Log.w(TAG,"reportSaveNewTagName error");
            return;
        }
        // As with the other tag methods, a null tagName becomes the text "null".
        Reporter.e(context, SAVE_NEW_TAG_NAME, "{SAVE_NEW_TAG_NAME:" + tagName + "}");
    }
}
