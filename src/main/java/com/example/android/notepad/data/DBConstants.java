package com.example.android.notepad.data;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * class: DBConstants <br>
 * description: the Constants of Database,include define the tables of database,
 * state the Constants of table and so on<br>
 *
 */
public final class DBConstants {

    /**
     * Private constructor: this class only groups nested constant holders and is never
     * instantiated.
     */
    private DBConstants() {
    }

    /**
     * class: NotesDB <br>
     * description: define the infos of database and state the Constants<br>
     *
     */
    public static final class NotesDB {

        /**
         * database name
         */
        public static final String DATABASE_NAME = "note_pad.db";

        /**
         * The lowest database version that can migrate to CURRENT_DATABASE_VERSION.
         */
        public static final int LOWEST_DATABASE_VERSION = 2;

        /**
         * The latest database version.
         */
        public static final int CURRENT_DATABASE_VERSION = 8;

        /**
         * The authority for the content provider
         */
        public static final String AUTHORITY = "com.google.provider.NotePad";

        /**
         * The query interface for method call,to query whether notes has client remind or not
         */
        public static final String METHOD_QUERY_REMINDERSTATUS = "query_reminder_status";

        /**
         * read permission
         */
        public static final String READ_PERMISSSION = "com.huawei.notepad.provider.readPermission";

        /**
         * Constant holder only. The authority here and AUTHORITY_ODLVERSION in
         * NotesTableVersionBeforeZero are the same string, so the current and old-version URIs
         * differ only by path.
         */
        private NotesDB() {
        }
    }

    /**
     * class: NotesTable <br>
     * description: the interface of notes infomation table<br>
     *
     */
    public interface NotesTable {

        /**
         * notes table name
         */
        String TABLE_NAME = "notes";

        /**
         * column name of title
         */
        String COLUMN_NAME_TITLE = "title";

        /**
         * column name of create time
         */
        String COLUMN_NAME_CREATE_DATE = "created";

        /**
         * column name of modification date
         */
        String COLUMN_NAME_MODIFICATION_DATE = "modified";

        /**
         * column name of content
         */
        String COLUMN_NAME_CONTENT = "content";

        /**
         * column name of favorite
         */
        String COLUMN_NAME_FAVORITE = "favorite";

        /**
         * column name of has attachment
         */
        String COLUMN_NAME_HAS_ATTACHMENT = "has_attachment";

        /**
         * 笔记附件前缀uuid
         */
        String COLUMN_NAME_ATTACHMENT_PREFIX_UUID = "prefix_uuid";

        /**
         * column name of tag id
         */
        String COLUMN_NOTES_TAG_ID = "tag_id";

        /**
         * tag's types
         */
        String COLUMN_TAGS_TYPE = "type";

        /**
         * column name of dirty
         */
        String COLUMN_NAME_DIRTY = "dirty";

        /**
         * column name of fold id
         */
        @Deprecated
        String COLUMN_NAME_FOLD_ID = "fold_id";

        /**
         * Notes table unique  ID
         */
        String COLUMN_NAME_NOTE_ID = "_id";

        /**
         * notes folds table name
         */
        @Deprecated
        String FOLDS_TABLE_NAME = "folds";

        /**
         * Same string as FOLDS_TABLE_NAME, so tag and fold statements address one physical table;
         * renaming either constant alone splits them and breaks the version 7 migration SQL that
         * reads fold ids from this table.
         */
        String TAGS_TABLE_NAME = "folds";

        /**
         * The content:// style URL for this table
         */
        Uri CONTENT_URI = Uri.parse(NotesTable.SCHEME + NotesDB.AUTHORITY + NotesTable.PATH_NOTES);

        /**
         * isNeedSync URL
         */
        String IS_NEED_SYNC = "/is_need_sync";

        /**
         * The content URI for is need sync
         */
        Uri IS_NEED_SYNC_URI = Uri.parse(NotesTable.SCHEME + NotesDB.AUTHORITY + IS_NEED_SYNC);

        /**
         * Fold path, kept for older callers; it has the same value as PATH_TAGS.
         */
        @Deprecated
        String PATH_FOLDS = "/folds";

        /**
         * Equal to PATH_FOLDS, so TAG_URI and FOLD_URI resolve to the same content URI and a URI
         * matcher cannot tell them apart.
         */
        String PATH_TAGS = "/folds";

        /**
         * Fold column names equal the matching tag column names ("name", "_id", "sort_key",
         * "type", "uuid", "dirty"), which is what lets tag code read rows created by
         * SQL_CREATE_TABLE_FOLD.
         */
        @Deprecated
        String COLUMN_FOLD_NAME = "name";

        @Deprecated
        String COLUMN_FOLD_ID = "_id";

        @Deprecated
        String COLUMN_FOLD_SORT_KEY = "sort_key";

        @Deprecated
        String COLUMN_FOLD_TYPE = "type";

        @Deprecated
        String COLUMN_FOLD_UUID = "uuid";

        /**
         * Same column name as COLUMN_NAME_DIRTY and COLUMN_TAGS_DIRTY.
         */
        @Deprecated
        String COLUMN_FOLD_DIRTY = "dirty";

        /**
         * The mime type of a directory of items
         */
        String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.google.note";

        /**
         * The mime type of a single item
         */
        String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.google.note";

        /**
         * The default sort order for this table
         */
        String DEFAULT_SORT_ORDER = "modified DESC";

        /**
         * The default sort order for the fold table
         */
        @Deprecated
        String DEFAULT_FOLD_ORDER = "type , sort_key";

        /**
         * number of the note's view
         */
        String COLUMN_NAME_VIEW_NUMBER = "number";

        /**
         * create time of notes or fold
         */
        String COLUMN_CREATE_TIME = "create_time";

        /**
         * column name of last update time
         */
        @Deprecated
        String COLUMN_FOLD_UPDATE_TIME = "last_update_time";

        /**
         * path prefix for a URI to a note
         */
        String PATH_NOTES = "/notes";

        /**
         * path prefix for a URI to a single note ID
         */
        String PATH_NOTE_ID = "/notes/";

        /**
         * path prefix for a URI to a single fold ID
         */
        @Deprecated
        String PATH_FOLD_ID = "/folds/";

        /**
         * Equal to PATH_FOLD_ID, so TAG_ID_URI_BASE and FOLD_ID_URI_BASE are the same URI.
         */
        String PATH_TAG_ID = "/folds/";

        /**
         * note path segment position in the incoming URI
         */
        int NOTE_ID_PATH_POSITION = 1;

        /**
         * note search path segment position in the incoming URI
         */
        int NOTE_SEARCH_PATH_POSITION = 1;

        /**
         * query protection when get all notes count
         */
        String GET_ALL_NOTES_TAGS_COUNT = IS_NEED_SYNC;

        /**
         * The content:// style URL for getting counts of notes in different folds
         */
        @Deprecated
        Uri FOLD_VIEWS = Uri.parse(NotesTable.SCHEME + NotesDB.AUTHORITY + NotesTable.FOLD_VIEW);

        /**
         * FOLD_VIEW and TAG_VIEW are declared further down; this still works because both are
         * compile-time constant strings, which Java inlines regardless of declaration order. If
         * either ever became non-constant, this field would read null and the URI would end in
         * "null".
         */
        Uri TAG_VIEWS = Uri.parse(NotesTable.SCHEME + NotesDB.AUTHORITY + NotesTable.TAG_VIEW);

        /**
         * fold view
         */
        @Deprecated
        String FOLD_VIEW = "/fold_views";

        String TAG_VIEW = "/fold_views";

        /**
         * The content:// style URL for the fold table
         */
        @Deprecated
        Uri FOLD_URI = Uri.parse(NotesTable.SCHEME + NotesDB.AUTHORITY + PATH_FOLDS);

        /**
         * PATH_TAGS is a constant string, so using it before SCHEME is declared is fine; SCHEME is
         * also a constant and is inlined into every URI in this interface.
         */
        Uri TAG_URI = Uri.parse(NotesTable.SCHEME + NotesDB.AUTHORITY + PATH_TAGS);

        /**
         * The content:// style URL for this table
         */
        Uri CONTENT_ID_URI_BASE = Uri.parse(NotesTable.SCHEME + NotesDB.AUTHORITY + PATH_NOTE_ID);

        /**
         * PATH_NOTE_ID already ends in "/", so this pattern contains "//#", giving a path of
         * "/notes//#".
         */
        Uri CONTENT_ID_URI_PATTERN = Uri.parse(NotesTable.SCHEME + NotesDB.AUTHORITY + PATH_NOTE_ID + "/#");

        /**
         * The content:// style URL for a single fold by its ID.
         */
        @Deprecated
        Uri FOLD_ID_URI_BASE = Uri.parse(NotesTable.SCHEME + NotesDB.AUTHORITY + PATH_FOLD_ID);

        /**
         * Same URI as FOLD_ID_URI_BASE because both paths are "/folds/".
         */
        Uri TAG_ID_URI_BASE = Uri.parse(NotesTable.SCHEME + NotesDB.AUTHORITY + PATH_TAG_ID);

        /**
         * URI scheme
         */
        String SCHEME = "content://";
    }

    /**
     * class: NotesTableVersionOne <br>
     * description: notes table of database version 3<br>
     *
     */
    public static final class NotesTableVersionOne implements NotesTable {

        /**
         * table version one of notes
         */
        public static final int TABLE_ONE_DATABASE_VERSION = 3;

        /**
         * 当前版本数据结构的解析版本
         */
        public static final int DATA_STRUCT_VERSION = 1;

        /**
         * create table notes sql(in data base one)
         */
        public static final String SQL_CREATE_TABLE = "CREATE TABLE "
                + TABLE_NAME
                + " (" + COLUMN_NAME_NOTE_ID + " INTEGER PRIMARY KEY,"
                + COLUMN_NAME_TITLE + " TEXT,"
                + COLUMN_NAME_CONTENT + " TEXT,"
                + COLUMN_NAME_CREATE_DATE + " INTEGER,"
                + COLUMN_NAME_MODIFICATION_DATE + " INTEGER,"
                + COLUMN_NAME_FAVORITE + " INTEGER,"
                + COLUMN_NAME_HAS_ATTACHMENT + " INTEGER,"
                + COLUMN_NAME_ATTACHMENT_PREFIX_UUID + " TEXT"
                + ");";

        /**
         * index  of id in table
         */
        public static final int COLUMN_INDEX_ID = 0;

        /**
         * index  of title in table
         */
        public static final int COLUMN_INDEX_TITLE = 1;

        /**
         * index of notes in table
         */
        public static final int COLUMN_INDEX_CONTENT = 2;

        /**
         * index of time  when be created
         */
        public static final int COLUMN_INDEX_CREATE_DATA = 3;

        /**
         * index of time last modified
         */
        public static final int COLUMN_INDEX_MODIFICATION = 4;

        /**
         * index of notes  is favorite
         */
        public static final int COLUMN_INDEX_FACORITE = 5;

        /**
         * index  of notes has attachment
         */
        public static final int COLUMN_INDEX_HAS_ATTACHMENT = 6;

        /**
         * index  of attachment prefix uuid
         */
        public static final int COLUMN_INDEX_ATTACHMENT_PREFIX_UUID = 7;

        /**
         * project for query notes
         */
        static String[] READ_NOTE_PROJECTION = {
                COLUMN_NAME_NOTE_ID,    //0
                COLUMN_NAME_TITLE,      //1
                COLUMN_NAME_CONTENT,    //2
                COLUMN_NAME_CREATE_DATE,//3
                COLUMN_NAME_MODIFICATION_DATE,//4
                COLUMN_NAME_FAVORITE,
                COLUMN_NAME_HAS_ATTACHMENT,
                COLUMN_NAME_ATTACHMENT_PREFIX_UUID,
                NotesTableVersionTwo.COLUMN_NAME_FOLD_ID,
                NotesTableVersionThree.COLUMN_NAME_DIRTY,};

        /**
         * Private constructor; this class only holds the version 3 notes schema.
         * READ_NOTE_PROJECTION here names fold_id and dirty, which SQL_CREATE_TABLE of this
         * version does not create, so it only works against a table from a later version.
         */
        private NotesTableVersionOne() {
        }
    }

    /**
     * class: NotesTableVersionTwo <br>
     * description: notes table of database version 4<br>
     *
     */
    public static class NotesTableVersionTwo implements NotesTable {

        /**
         * table version two of notes
         */
        public static final int TABLE_TWO_DATABASE_VERSION = 4;

        /**
         * 当前版本数据结构的解析版本
         */
        public static final int DATA_STRUCT_VERSION = 2;

        /**
         * create table notes sql(in data base two)
         */
        public static final String SQL_CREATE_TABLE = "CREATE TABLE "
                + TABLE_NAME
                + " (" + COLUMN_NAME_NOTE_ID + " INTEGER PRIMARY KEY,"
                + COLUMN_NAME_TITLE + " TEXT,"
                + COLUMN_NAME_CONTENT + " TEXT,"
                + COLUMN_NAME_CREATE_DATE + " INTEGER,"
                + COLUMN_NAME_MODIFICATION_DATE + " INTEGER,"
                + COLUMN_NAME_FAVORITE + " INTEGER,"
                + COLUMN_NAME_HAS_ATTACHMENT + " INTEGER,"
                + COLUMN_NAME_ATTACHMENT_PREFIX_UUID + " TEXT,"
                + NotesTableVersionTwo.COLUMN_NAME_REMINDER_ID + " TEXT,"
                + NotesTableVersionTwo.COLUMN_NAME_FOLD_ID + " INTEGER DEFAULT 1,"
                + NotesTableVersionThree.COLUMN_NAME_DIRTY + " INTEGER DEFAULT 0"
                + ");";

        /**
         * index  of id in table
         */
        public static final int COLUMN_INDEX_ID = 0;

        /**
         * index  of title in table
         */
        public static final int COLUMN_INDEX_TITLE = 1;

        /**
         * index of notes in table
         */
        public static final int COLUMN_INDEX_CONTENT = 2;

        /**
         * index of time  when be created
         */
        public static final int COLUMN_INDEX_CREATE_DATA = 3;

        /**
         * index of time last modified
         */
        public static final int COLUMN_INDEX_MODIFICATION = 4;

        /**
         * index of notes  is favorite
         */
        public static final int COLUMN_INDEX_FACORITE = 5;

        /**
         * index  of notes has attachment
         */
        public static final int COLUMN_INDEX_HAS_ATTACHMENT = 6;

        /**
         * index  of attachment prefix uuid
         */
        public static final int COLUMN_INDEX_ATTACHMENT_PREFIX_UUID = 7;

        /**
         * reminder id
         */
        public static final String COLUMN_NAME_REMINDER_ID = "remind_id";

        /**
         * index of reminder id
         */
        public static final int COLUMN_INDEX_REMINDER_ID = 8;

        /**
         * index of fold id
         */
        public static final int COLUMN_INDEX_FOLD_ID = 9;

        /**
         * Private constructor; the class stays non-final so version 3 can extend it.
         * SQL_CREATE_TABLE already adds the dirty column of version three, so this schema has 11
         * columns, indexes 0 to 10.
         */
        private NotesTableVersionTwo() {
        }
    }

    /**
     * class: NotesTableVersionThree <br>
     * description: notes and folds table of database version 6<br>
     *
     */
    public static class NotesTableVersionThree extends NotesTableVersionTwo {

        /**
         * database version
         */
        public static final int DATABASE_VERSION = 6;

        /**
         * last database version
         */
        public static final int LAST_DATABASE_VERSION = 5;

        /**
         * index of need reminded
         */
        public static final int COLUMN_INDEX_NEED_REMINDED = 11;

        /**
         * create folds table sql
         */
        public static final String SQL_CREATE_TABLE_FOLD = "CREATE TABLE IF NOT EXISTS "
                + FOLDS_TABLE_NAME
                + " ("
                + COLUMN_NAME_NOTE_ID + " INTEGER PRIMARY KEY,"
                + COLUMN_FOLD_NAME + " TEXT,"
                + COLUMN_FOLD_SORT_KEY + " TEXT,"
                + COLUMN_CREATE_TIME + " INTEGER,"
                + COLUMN_FOLD_UPDATE_TIME + " INTEGER,"
                + COLUMN_FOLD_TYPE + " INTEGER,"
                + COLUMN_FOLD_UUID + " TEXT,"
                + COLUMN_FOLD_DIRTY + " INTEGER DEFAULT 0"
                + ");";

        /**
         * project for query folds
         */
        static String[] READ_FOLD_PROJECTION = {
                COLUMN_NAME_NOTE_ID,      // Projection position 0, the fold's id
                COLUMN_FOLD_NAME,         // Projection position 1, the fold's name
                COLUMN_FOLD_SORT_KEY,     //Projection position 2, the sort key
                COLUMN_CREATE_TIME,       //Projection position 3, the fold's create time
                COLUMN_FOLD_UPDATE_TIME,  //Projection position 4, the fold's last upate time
                COLUMN_FOLD_TYPE,         //Projection position 5, the fold's type
                COLUMN_FOLD_UUID,         //Projection position 6, the fold's uuid
                COLUMN_FOLD_DIRTY,        //Projection position 7, the dirty

        };

        /**
         * create table notes sql(in data base three)
         */
        public static final String SQL_CREATE_TABLE = "CREATE TABLE "
                + TABLE_NAME
                + " (" + COLUMN_NAME_NOTE_ID + " INTEGER PRIMARY KEY,"
                + COLUMN_NAME_TITLE + " TEXT,"
                + COLUMN_NAME_CONTENT + " TEXT,"
                + COLUMN_NAME_CREATE_DATE + " INTEGER,"
                + COLUMN_NAME_MODIFICATION_DATE + " INTEGER,"
                + COLUMN_NAME_FAVORITE + " INTEGER,"
                + COLUMN_NAME_HAS_ATTACHMENT + " INTEGER,"
                + COLUMN_NAME_ATTACHMENT_PREFIX_UUID + " TEXT,"
                + COLUMN_NAME_REMINDER_ID + " TEXT,"
                + NotesTableVersionTwo.COLUMN_NAME_FOLD_ID + " INTEGER DEFAULT 1,"
                + NotesTableVersionThree.COLUMN_NAME_DIRTY + " INTEGER DEFAULT 0,"
                + NotesTableVersionThree.COLUMN_NAME_NEED_REMINDED + " INTEGER"
                + ");";

        /**
         * project for query notes
         */
        static String[] READ_NOTE_PROJECTION = {
                COLUMN_NAME_NOTE_ID,    //0
                COLUMN_NAME_TITLE,      //1
                COLUMN_NAME_CONTENT,    //2
                COLUMN_NAME_CREATE_DATE,//3
                COLUMN_NAME_MODIFICATION_DATE,//4
                COLUMN_NAME_FAVORITE,
                COLUMN_NAME_HAS_ATTACHMENT,
                COLUMN_NAME_ATTACHMENT_PREFIX_UUID,
                NotesTableVersionTwo.COLUMN_NAME_REMINDER_ID,
                NotesTableVersionTwo.COLUMN_NAME_FOLD_ID,
                NotesTableVersionThree.COLUMN_NAME_DIRTY,
                NotesTableVersionThree.COLUMN_NAME_NEED_REMINDED
        };

        /**
         * Name for remind
         */
        public static final String COLUMN_NAME_NEED_REMINDED = "need_reminded";

        /**
         * NEED_REMINDED is index 11 in this version's 12-column notes table; version 7 redeclares
         * COLUMN_INDEX_NEED_REMINDED as 30 and hides this value, so index constants must be read
         * through the class of the matching version.
         */
        private NotesTableVersionThree() {
            super();
        }
    }

    /**
     * class: NotesTableVersion <br>
     * description: notes table of the current version<br>
     *
     */
    public static class NotesTableVersion extends NotesTableVersionSeven {

        /**
         * Alias for the current notes schema. It extends version 7 rather than NotesTableVersion8,
         * so through this class TRIGGER_UPDATE_NOTES_AFTER_UPDATE_TAG is the version 7 trigger,
         * which resets dirty to 0 on tag updates that keep id and uuid, while
         * CURRENT_DATABASE_VERSION is 8.
         */
        public NotesTableVersion() {
            super();
        }
    }

    /**
     * class: NotesTableVersionSeven <br>
     * description: notes and tags table of database version 7<br>
     *
     */
    public static class NotesTableVersionSeven extends NotesTableVersionThree {

        /**
         * database version
         */
        public static final int DATABASE_VERSION = 7;

        /**
         * index  of id in table
         */
        public static final int COLUMN_INDEX_ID = 0;

        /**
         * index  of title in table
         */
        public static final int COLUMN_INDEX_TITLE = 1;

        /**
         * index of notes in table
         */
        public static final int COLUMN_INDEX_CONTENT = 2;

        /**
         * index of time  when be created
         */
        public static final int COLUMN_INDEX_CREATE_DATA = 3;

        /**
         * index of time last modified
         */
        public static final int COLUMN_INDEX_MODIFICATION = 4;

        /**
         * index of notes  is favorite
         */
        public static final int COLUMN_INDEX_FACORITE = 5;

        /**
         * index  of notes has attachment
         */
        public static final int COLUMN_INDEX_HAS_ATTACHMENT = 6;

        /**
         * index  of attachment prefix uuid
         */
        public static final int COLUMN_INDEX_ATTACHMENT_PREFIX_UUID = 7;

        /**
         * index of reminder id
         */
        public static final int COLUMN_INDEX_REMINDER_ID = 8;

        /**
         * index of fold id
         */
        public static final int COLUMN_INDEX_FOLD_ID = 9;

        /**
         * index of dirty
         */
        public static final int COLUMN_INDEX_DIRTY = 10;

        /**
         * index of unstructure
         */
        public static final int COLUMN_INDEX_UNSTRUCTURE = 11;

        /**
         * index of first attach name
         */
        public static final int COLUMN_INDEX_FIRST_ATTACH_NAME = 12;

        /**
         * index of is lunar
         */
        public static final int COLUMN_INDEX_IS_LUNAR = 13;

        /**
         * index of html content
         */
        public static final int COLUMN_INDEX_HTML_CONTENT = 14;

        /**
         * index of delete flag
         */
        public static final int COLUMN_INDEX_DELETE_FLAG = 15;

        /**
         * index of extend fields
         */
        public static final int COLUMN_INDEX_EXTEND_FIELDS = 16;
        /**
         * index of has todo
         */
        public static final int COLUMN_INDEX_HAS_TODO = 17;
        /**
         * index of data1
         */

        public static final int COLUMN_INDEX_DATA1 = 18;
        /**
         * index of data2
         */

        public static final int COLUMN_INDEX_DATA2 = 19;
        /**
         * index of data3
         */

        public static final int COLUMN_INDEX_DATA3 = 20;
        /**
         * index of data4
         */

        public static final int COLUMN_INDEX_DATA4 = 21;
        /**
         * index of data5
         */

        public static final int COLUMN_INDEX_DATA5 = 22;
        /**
         * index of data6
         */

        public static final int COLUMN_INDEX_DATA6 = 23;
        /**
         * index of data7
         */

        public static final int COLUMN_INDEX_DATA7 = 24;
        /**
         * index of data8
         */

        public static final int COLUMN_INDEX_DATA8 = 25;
        /**
         * index of data9
         */
        public static final int COLUMN_INDEX_DATA9 = 26;
        /**
         * index of data10
         */
        public static final int COLUMN_INDEX_DATA10 = 27;
        /**
         * index of tag id
         */
        public static final int COLUMN_INDEX_TAG_ID = 28;
        /**
         * index of global unique identifier
         */
        public static final int COLUMN_INDEX_GUID = 29;
        /**
         * index of need reminded
         */
        public static final int COLUMN_INDEX_NEED_REMINDED = 30;

        /**
         * index of unstruct uuid
         */
        public static final int COLUMN_INDEX_UNSTRUCTURE_DATA_UUID = 31;


        /**
         * trigger name for delete tag
         */
        public static final String TRIGGERNAME_UPDATE_NOTES_AFTER_DELETE_TAG = "TRIGGER_UPDATE_NOTES_AFTER_DELETE_TAG";

        /**
         * SQL create tags table
         */

        public static final String SQL_CREATE_TABLE_TAGS = "CREATE TABLE IF NOT EXISTS "
                + TAGS_TABLE_NAME
                + " ("
                + COLUMN_NAME_NOTE_ID + " INTEGER PRIMARY KEY,"
                + NotesTableVersionSeven.COLUMN_TAGS_NAME + " TEXT,"
                + NotesTableVersionSeven.COLUMN_TAGS_SORT_KEY + " TEXT,"
                + COLUMN_CREATE_TIME + " INTEGER,"
                + NotesTableVersionSeven.COLUMN_TAGS_UPDATE_TIME + " INTEGER,"
                + COLUMN_TAGS_TYPE + " INTEGER DEFAULT 2,"
                + NotesTableVersionSeven.COLUMN_TAGS_UUID + " TEXT,"
                + NotesTableVersionSeven.COLUMN_TAGS_EXTEND_FIELDS + " TEXT,"
                + NotesTableVersionSeven.COLUMN_TAGS_DELETE_FLAG + " INTEGER DEFAULT 0,"
                + NotesTableVersionSeven.COLUMN_TAGS_COLOR + " TEXT,"
                + NotesTableVersionSeven.COLUMN_TAGS_USER_ORDER + " INTEGER DEFAULT 2147483647,"
                + NotesTableVersionSeven.COLUMN_TAGS_DIRTY + " INTEGER DEFAULT 0,"
                + NotesTableVersionSeven.COLUMN_TAGS_DATA1 + " TEXT,"
                + NotesTableVersionSeven.COLUMN_TAGS_DATA2 + " TEXT,"
                + NotesTableVersionSeven.COLUMN_TAGS_DATA3 + " TEXT,"
                + NotesTableVersionSeven.COLUMN_TAGS_DATA4 + " TEXT,"
                + NotesTableVersionSeven.COLUMN_TAGS_DATA5 + " TEXT,"
                + NotesTableVersionSeven.COLUMN_TAGS_DATA6 + " TEXT,"
                + NotesTableVersionSeven.COLUMN_TAGS_DATA7 + " TEXT,"
                + NotesTableVersionSeven.COLUMN_TAGS_DATA8 + " TEXT,"
                + NotesTableVersionSeven.COLUMN_TAGS_DATA9 + " TEXT,"
                + NotesTableVersionSeven.COLUMN_TAGS_DATA10 + " TEXT,"
                + NotesTableVersionSeven.COLUMN_TAGS_GUID + " TEXT"
                + ");";

        /**
         * SQL update notes dirty
         */
        public static final String SQL_UPDATE_NOTES_DIRTY_FOR_VERSION7 = "update " + TABLE_NAME + " set " +
                COLUMN_NAME_DIRTY + " = " + 1 + " where " + COLUMN_NAME_DIRTY + " <> " + 1;

        /**
         * unstructure
         */
        public static final String COLUMN_NOTES_UNSTRUCTURE = "unstructure";

        /**
         * first_Attach_Name
         */
        public static final String COLUMN_NOTES_FIRST_ATTACH_NAME = "first_attach_name";

        /**
         * column name of html content
         */
        public static final String COLUMN_NOTES_HTML_CONTENT = "html_content";

        /**
         * is lunar
         */
        public static final String COLUMN_NOTES_IS_LUNAR = "is_lunar";

        /**
         * global unique identifier
         */
        public static final String COLUMN_NOTES_GUID = "guid";

        /**
         * delete flag
         */
        public static final String COLUMN_NOTES_DELETE_FLAG = "delete_flag";

        /**
         * column name extend fields
         */
        public static final String COLUMN_NOTES_EXTEND_FIELDS = "extend_fields";

        /**
         * has todo
         */
        public static final String COLUMN_NOTES_HAS_TODO = "has_todo";

        /**
         * data1
         */
        public static final String COLUMN_NOTES_DATA1 = "data1";
        /**
         * data2
         */
        public static final String COLUMN_NOTES_DATA2 = "data2";
        /**
         * data3
         */
        public static final String COLUMN_NOTES_DATA3 = "data3";
        /**
         * data4
         */
        public static final String COLUMN_NOTES_DATA4 = "data4";
        /**
         * data5
         */
        public static final String COLUMN_NOTES_DATA5 = "data5";
        /**
         * data6
         */
        public static final String COLUMN_NOTES_DATA6 = "data6";
        /**
         * data7
         */
        public static final String COLUMN_NOTES_DATA7 = "data7";
        /**
         * data8
         */
        public static final String COLUMN_NOTES_DATA8 = "data8";
        /**
         * data9
         */
        public static final String COLUMN_NOTES_DATA9 = "data9";
        /**
         * delete flag
         */
        public static final String COLUMN_DELETE_FLAG = "delete_flag";
        /**
         * data10
         */
        public static final String COLUMN_NOTES_DATA10 = "data10";
        /**
         * unstructure_date_uuid
         */
        public static final String COLUMN_NOTES_UNSTRUCTURE_DATA_UUID = "unstruct_uuid";

        /**
         * SQL update dirty for version 7
         */

        public static final String SQL_UPDATE_TAGS_DIRTY_FOR_VERSION7 = "update " + TAGS_TABLE_NAME + " set "
                + NotesTableVersionSeven.COLUMN_TAGS_DIRTY + " = " + 1
                + " where " + NotesTableVersionSeven.COLUMN_TAGS_DIRTY + " <> " + 1;

        /**
         * SQL UPDATE TAGS USER_ORDER
         */
        public static final String SQL_UPDATE_TAGS_ORDER_FOR_VERSION7 = "update " + TAGS_TABLE_NAME + " set "
                + NotesTableVersionSeven.COLUMN_TAGS_USER_ORDER + " = " + 1
                + " where " + COLUMN_TAGS_TYPE + " = " + 0;

        /**
         * trigger name for upadte tag
         */
        public static final String TRIGGERNAME_UPDATE_NOTES_AFTER_UPDATE_TAG = "TRIGGER_UPDATE_NOTES_AFTER_UPDATE_TAG";

        /**
         * column name of  dirty
         */
        public static final String COLUMN_DIRTY = "dirty";

        /**
         * column name of  tags table colors
         */
        public static final String COLUMN_TAGS_COLOR = "color";

        /**
         * tag's dirty
         */
        public static final String COLUMN_TAGS_DIRTY = "dirty";

        /**
         * tag's delete_flag
         */
        public static final String COLUMN_TAGS_DELETE_FLAG = "delete_flag";

        /**
         * tag's extend_fields
         */
        public static final String COLUMN_TAGS_EXTEND_FIELDS = "extend_fields";

        /**
         * tag's guid
         */
        public static final String COLUMN_TAGS_GUID = "guid";

        /**
         * tag's Id
         */
        public static final String COLUMN_TAGS_ID = "_id";

        /**
         * column name of tags table user_order
         */
        public static final String COLUMN_TAGS_USER_ORDER = "user_order";

        /**
         * tag's uuid
         */
        public static final String COLUMN_TAGS_UUID = "uuid";

        /**
         * column name of  data
         */
        public static final String COLUMN_TAGS_DATA1 = "data1";

        /**
         * tag's data2
         */
        public static final String COLUMN_TAGS_DATA2 = "data2";

        /**
         * tag's data3
         */
        public static final String COLUMN_TAGS_DATA3 = "data3";

        /**
         * tag's data4
         */
        public static final String COLUMN_TAGS_DATA4 = "data4";

        /**
         * tag's data5
         */
        public static final String COLUMN_TAGS_DATA5 = "data5";

        /**
         * tag's data6
         */
        public static final String COLUMN_TAGS_DATA6 = "data6";

        /**
         * column name of data7
         */
        public static final String COLUMN_TAGS_DATA7 = "data7";

        /**
         * tag's data8
         */
        public static final String COLUMN_TAGS_DATA8 = "data8";

        /**
         * tag's data9
         */
        public static final String COLUMN_TAGS_DATA9 = "data9";

        /**
         * tag's data10
         */
        public static final String COLUMN_TAGS_DATA10 = "data10";

        /**
         * tag's name
         */
        public static final String COLUMN_TAGS_NAME = "name";

        /**
         * tag's sort key
         */
        public static final String COLUMN_TAGS_SORT_KEY = "sort_key";
        /**
         * time update
         */
        public static final String COLUMN_TAGS_UPDATE_TIME = "last_update_time";

        /**
         * defalt tag order
         */
        public static final String DEFAULT_TAG_ORDER = COLUMN_TAGS_USER_ORDER + " DESC";

        /**
         * index of tag id in tags projection
         */
        public static final int INDEX_COLUMN_TAGS_ID = 0;

        /**
         * index of tag name
         */
        public static final int INDEX_COLUMN_TAGS_NAME = 1;

        /**
         * index of tag sort key
         */
        public static final int INDEX_COLUMN_TAGS_SORT_KEY = 2;

        /**
         * index of tag create time
         */
        public static final int INDEX_COLUMN_CREATE_TIME = 3;

        /**
         * index of tag update time
         */
        public static final int INDEX_COLUMN_TAGS_UPDATE_TIME = 4;

        /**
         * index of tag type
         */
        public static final int INDEX_COLUMN_TAGS_TYPE = 5;

        /**
         * index of tag uuid
         */
        public static final int INDEX_COLUMN_TAGS_UUID = 6;

        /**
         * index of tag extend fields
         */
        public static final int INDEX_COLUMN_TAGS_EXTEND_FIELDS = 7;

        /**
         * index of tag delete flag
         */
        public static final int INDEX_COLUMN_TAGS_DELETE_FLAG = 8;

        /**
         * index of tag color
         */
        public static final int INDEX_COLUMN_TAGS_COLOR = 9;

        /**
         * index of tag user order
         */
        public static final int INDEX_COLUMN_TAGS_USER_ORDER = 10;

        /**
         * index of tag dirty
         */
        public static final int INDEX_COLUMN_TAGS_DIRTY = 11;

        /**
         * index of tag data1 to data10
         */
        public static final int INDEX_COLUMN_TAGS_DATA1 = 12;
        /**
         * DATA2 to DATA10 follow DATA1 at consecutive positions 13 to 21, matching
         * TAGS_READ_PROJECTION; GUID then sits at 22.
         */
        public static final int INDEX_COLUMN_TAGS_DATA2 = 13;
        /**
         * Each of these index values must stay equal to its column's position in
         * TAGS_READ_PROJECTION and TAGS_VIEW_READ_PROJECTION.
         */
        public static final int INDEX_COLUMN_TAGS_DATA3 = 14;
        public static final int INDEX_COLUMN_TAGS_DATA4 = 15;
        public static final int INDEX_COLUMN_TAGS_DATA5 = 16;
        public static final int INDEX_COLUMN_TAGS_DATA6 = 17;
        public static final int INDEX_COLUMN_TAGS_DATA7 = 18;
        public static final int INDEX_COLUMN_TAGS_DATA8 = 19;
        public static final int INDEX_COLUMN_TAGS_DATA9 = 20;
        /**
         * Position 21 is the last data column; moving any entry in the projections shifts every
         * later index.
         */
        public static final int INDEX_COLUMN_TAGS_DATA10 = 21;

        /**
         * index of tag guid
         */
        public static final int INDEX_COLUMN_TAGS_GUID = 22;

        /**
         * SQL create note table
         */
        public static final String SQL_CREATE_TABLE_NOTES = "CREATE TABLE "
                + TABLE_NAME
                + " (" + COLUMN_NAME_NOTE_ID + " INTEGER PRIMARY KEY,"
                + COLUMN_NAME_TITLE + " TEXT,"
                + COLUMN_NAME_CONTENT + " TEXT,"
                + COLUMN_NAME_CREATE_DATE + " INTEGER,"
                + COLUMN_NAME_MODIFICATION_DATE + " INTEGER,"
                + COLUMN_NAME_FAVORITE + " INTEGER,"
                + COLUMN_NAME_HAS_ATTACHMENT + " INTEGER,"
                + COLUMN_NAME_ATTACHMENT_PREFIX_UUID + " TEXT,"
                + COLUMN_NAME_REMINDER_ID + " TEXT,"
                + NotesTableVersionThree.COLUMN_NAME_NEED_REMINDED + " INTEGER,"
                + NotesTableVersionTwo.COLUMN_NAME_FOLD_ID + " INTEGER DEFAULT 1,"
                + COLUMN_NOTES_TAG_ID + " TEXT,"
                + NotesTableVersionThree.COLUMN_NAME_DIRTY + " INTEGER DEFAULT 1,"
                + COLUMN_NOTES_UNSTRUCTURE + " TEXT,"
                + COLUMN_NOTES_FIRST_ATTACH_NAME + " TEXT,"
                + COLUMN_NOTES_IS_LUNAR + " INTEGER DEFAULT 0,"
                + COLUMN_NOTES_HTML_CONTENT + " TEXT,"
                + COLUMN_NOTES_DELETE_FLAG + " INTEGER DEFAULT 0,"
                + COLUMN_NOTES_EXTEND_FIELDS + " TEXT,"
                + COLUMN_NOTES_HAS_TODO + " INTEGER DEFAULT 0,"
                + COLUMN_NOTES_GUID + " TEXT,"
                + COLUMN_NOTES_UNSTRUCTURE_DATA_UUID + " TEXT,"
                + COLUMN_NOTES_DATA1 + " TEXT,"
                + COLUMN_NOTES_DATA2 + " TEXT,"
                + COLUMN_NOTES_DATA3 + " TEXT,"
                + COLUMN_NOTES_DATA4 + " TEXT,"
                + COLUMN_NOTES_DATA5 + " TEXT,"
                + COLUMN_NOTES_DATA6 + " TEXT,"
                + COLUMN_NOTES_DATA7 + " TEXT,"
                + COLUMN_NOTES_DATA8 + " TEXT,"
                + COLUMN_NOTES_DATA9 + " TEXT,"
                + COLUMN_NOTES_DATA10 + " TEXT"
                + ");";

        /**
         * project for query tags
         */
        static String[] TAGS_READ_PROJECTION = {
                COLUMN_TAGS_ID,
                COLUMN_TAGS_NAME,
                COLUMN_TAGS_SORT_KEY,
                COLUMN_CREATE_TIME,
                COLUMN_TAGS_UPDATE_TIME,
                COLUMN_TAGS_TYPE,
                COLUMN_TAGS_UUID,
                COLUMN_TAGS_EXTEND_FIELDS,
                COLUMN_TAGS_DELETE_FLAG,
                COLUMN_TAGS_COLOR,
                COLUMN_TAGS_USER_ORDER,
                COLUMN_TAGS_DIRTY,
                COLUMN_TAGS_DATA1,
                COLUMN_TAGS_DATA2,
                COLUMN_TAGS_DATA3,
                COLUMN_TAGS_DATA4,
                COLUMN_TAGS_DATA5,
                COLUMN_TAGS_DATA6,
                COLUMN_TAGS_DATA7,
                COLUMN_TAGS_DATA8,
                COLUMN_TAGS_DATA9,
                COLUMN_TAGS_DATA10,
                COLUMN_TAGS_GUID
        };

        /**
         * Same columns and order as TAGS_READ_PROJECTION plus the view count "number" at position
         * 23, so the INDEX_COLUMN_TAGS_ values 0 to 22 fit both projections; the count column is
         * produced by TAG_SELECT_VERSION7, which counts notes whose fold_id equals the tag's _id.
         */
        static String[] TAGS_VIEW_READ_PROJECTION = {
                COLUMN_TAGS_ID,
                COLUMN_TAGS_NAME,
                COLUMN_TAGS_SORT_KEY,
                COLUMN_CREATE_TIME,
                COLUMN_TAGS_UPDATE_TIME,
                COLUMN_TAGS_TYPE,
                COLUMN_TAGS_UUID,
                COLUMN_TAGS_EXTEND_FIELDS,
                COLUMN_TAGS_DELETE_FLAG,
                COLUMN_TAGS_COLOR,
                COLUMN_TAGS_USER_ORDER,
                COLUMN_TAGS_DIRTY,
                COLUMN_TAGS_DATA1,
                COLUMN_TAGS_DATA2,
                COLUMN_TAGS_DATA3,
                COLUMN_TAGS_DATA4,
                COLUMN_TAGS_DATA5,
                COLUMN_TAGS_DATA6,
                COLUMN_TAGS_DATA7,
                COLUMN_TAGS_DATA8,
                COLUMN_TAGS_DATA9,
                COLUMN_TAGS_DATA10,
                COLUMN_TAGS_GUID,
                COLUMN_NAME_VIEW_NUMBER
        };

        /**
         * project for query notes
         */
        static String[] READ_NOTE_PROJECTION = {
                COLUMN_NAME_NOTE_ID,
                COLUMN_NAME_TITLE,
                COLUMN_NAME_CONTENT,
                COLUMN_NAME_CREATE_DATE,
                COLUMN_NAME_MODIFICATION_DATE,
                COLUMN_NAME_FAVORITE,
                COLUMN_NAME_HAS_ATTACHMENT,
                COLUMN_NAME_ATTACHMENT_PREFIX_UUID,
                NotesTableVersionTwo.COLUMN_NAME_REMINDER_ID,
                NotesTableVersionTwo.COLUMN_NAME_FOLD_ID,
                NotesTableVersionThree.COLUMN_NAME_DIRTY,
                COLUMN_NOTES_UNSTRUCTURE,
                COLUMN_NOTES_FIRST_ATTACH_NAME,
                COLUMN_NOTES_IS_LUNAR,
                COLUMN_NOTES_HTML_CONTENT,
                COLUMN_NOTES_DELETE_FLAG,
                COLUMN_NOTES_EXTEND_FIELDS,
                COLUMN_NOTES_HAS_TODO,

                COLUMN_NOTES_DATA1,
                COLUMN_NOTES_DATA2,
                COLUMN_NOTES_DATA3,
                COLUMN_NOTES_DATA4,
                COLUMN_NOTES_DATA5,
                COLUMN_NOTES_DATA6,
                COLUMN_NOTES_DATA7,
                COLUMN_NOTES_DATA8,
                COLUMN_NOTES_DATA9,
                COLUMN_NOTES_DATA10,

                COLUMN_NOTES_TAG_ID,
                COLUMN_NOTES_GUID,
                NotesTableVersionThree.COLUMN_NAME_NEED_REMINDED,
                COLUMN_NOTES_UNSTRUCTURE_DATA_UUID
        };

        /**
         * SQL UPDATE NOTES_TAG_ID
         */
        public static final String SQL_UPDATE_NOTESTAGID_FOR_VERSION7 = "update " + TABLE_NAME + " set "
                + COLUMN_NOTES_TAG_ID + " = "
                + "(select distinct " + COLUMN_TAGS_UUID
                + " from " + TAGS_TABLE_NAME
                + " where " + COLUMN_NAME_NOTE_ID + " = "
                + NotesTableVersionTwo.COLUMN_NAME_FOLD_ID + " limit 1" + ")" + ";";

        /**
         * SQL UPDATE NOTES FOLD_ID
         */
        public static final String SQL_UPDATE_NOTES_FOR_VERSION7 = "update " + TABLE_NAME + " set "
                + NotesTableVersionTwo.COLUMN_NAME_FOLD_ID + " = "
                + "(select distinct " + COLUMN_NAME_NOTE_ID
                + " from " + TAGS_TABLE_NAME + " where "
                + COLUMN_TAGS_NAME + " = " + "'sys-def-Untagged'"
                + " limit 1" + ") where " + COLUMN_NAME_NOTE_ID + " in"
                + " (select " + COLUMN_NAME_NOTE_ID + " from " + TABLE_NAME + " where "
                + NotesTableVersionTwo.COLUMN_NAME_FOLD_ID + " = 1"
                + " or " + NotesTableVersionTwo.COLUMN_NAME_FOLD_ID + " = ''"
                + " or " + NotesTableVersionTwo.COLUMN_NAME_FOLD_ID + " is null"
                + " or " + NotesTableVersionTwo.COLUMN_NAME_FOLD_ID + " not in"
                + " (select distinct " + COLUMN_NAME_NOTE_ID + " from " + TAGS_TABLE_NAME + "));";

        /**
         * SQL set default color of tags without color
         */
        public static final String SQL_UPDATE_NOTES_DEFAULTCOLOR_FOR_VERSION7 = "update " + TAGS_TABLE_NAME + " set "
                + COLUMN_TAGS_COLOR + " = "
                + "'#FFFFFFFF'"
                + " where " + COLUMN_NAME_NOTE_ID + " in "
                + "(select " + COLUMN_NAME_NOTE_ID + " from " + TAGS_TABLE_NAME
                + " where " + COLUMN_TAGS_COLOR + " is null or " + COLUMN_TAGS_COLOR + " = '');";

        /**
         * tag select
         */
        public static final String TAG_SELECT_VERSION7 = "SELECT *,(SELECT count(*) from  "
                + TABLE_NAME
                + " WHERE "
                + TABLE_NAME
                + "."
                + NotesTableVersionTwo.COLUMN_NAME_FOLD_ID
                + " = "
                + TAGS_TABLE_NAME
                + "."
                + COLUMN_NAME_NOTE_ID
                + ")"
                + " AS "
                + NotesTable.COLUMN_NAME_VIEW_NUMBER
                + " FROM "
                + TAGS_TABLE_NAME
                + ";";
        /**
         * SQL create tag trigger after update
         */
        public static final String TRIGGER_UPDATE_NOTES_AFTER_UPDATE_TAG = "create trigger "
                + TRIGGERNAME_UPDATE_NOTES_AFTER_UPDATE_TAG
                + " after update"
                + " on "
                + TAGS_TABLE_NAME
                + " for each row" + " begin"
                + " update "
                + TABLE_NAME
                + " set "
                + COLUMN_NOTES_TAG_ID + " = new." + COLUMN_TAGS_UUID + "," + NotesTableVersionTwo.COLUMN_NAME_FOLD_ID + "=new." + COLUMN_NAME_NOTE_ID + "," + NotesTableVersionThree.COLUMN_NAME_DIRTY + " = "
                + "case when old." + COLUMN_NAME_NOTE_ID + " <> new." + COLUMN_NAME_NOTE_ID + " or old." + COLUMN_TAGS_UUID + " <> new." + COLUMN_TAGS_UUID + " then " + 1 + " else " + 0 + " end"
                + " where " + COLUMN_NOTES_TAG_ID + "=old." + COLUMN_TAGS_UUID + ";"
                + "end";
        /**
         * SQL create tag trigger after delete
         */

        public static final String TRIGGER_UPDATE_NOTES_AFTER_DELETE_TAG = "create trigger "
                + TRIGGERNAME_UPDATE_NOTES_AFTER_DELETE_TAG
                + " after delete"
                + " on "
                + TAGS_TABLE_NAME
                + " for each row" + " begin"
                + " update "
                + TABLE_NAME
                + " set "
                + COLUMN_NOTES_TAG_ID + " = "
                + "(" + "select " + COLUMN_TAGS_UUID
                + " from "
                + TAGS_TABLE_NAME
                + " where " + COLUMN_TAGS_NAME + " = 'sys-def-Untagged'"
                + " limit 1" + "),"
                + NotesTableVersionThree.COLUMN_NAME_DIRTY + " = " + 1
                + " where " + COLUMN_NOTES_TAG_ID + " = old." + COLUMN_TAGS_UUID + ";" + " end";

        /**
         * Private constructor keeps this a constant holder. Its migration SQL assumes the tags and
         * notes tables share the name "folds"-era layout: TAGS_TABLE_NAME and FOLDS_TABLE_NAME are
         * both "folds", so the version 7 tags table is created over the same name as the version 6
         * folds table, and "IF NOT EXISTS" means an existing folds table is kept as is rather than
         * rebuilt with the new columns.
         */
        private NotesTableVersionSeven() {
            // Private constructor; version 8 and NotesTableVersion extend this class. Its notes
            // index constants (0 to 31) do not match its own READ_NOTE_PROJECTION order: the
            // projection puts the data columns at 18 to 27, tag_id at 28, guid at 29,
            // need_reminded at 30 and unstruct_uuid at 31, which does match these indexes, but
            // SQL_CREATE_TABLE_NOTES lists columns in a different order, so the indexes are only
            // valid for cursors built with READ_NOTE_PROJECTION, not for "select *".
            super();
        }
    }

    /**
     * class: NotesTableVersion8 <br>
     * description: notes and tags table of database version 8<br>
     *
     */
    public static class NotesTableVersion8 extends NotesTableVersionSeven {

        /**
         * database version
         */
        public static final int DATABASE_VERSION = 8;

        /**
         * SQL create tag trigger after update, keeping the note's dirty flag when id and uuid are unchanged
         */
        public static final String TRIGGER_UPDATE_NOTES_AFTER_UPDATE_TAG = "create trigger "
                + TRIGGERNAME_UPDATE_NOTES_AFTER_UPDATE_TAG
                + " after update"
                + " on "
                + TAGS_TABLE_NAME
                + " for each row" + " begin"
                + " update "
                + TABLE_NAME
                + " set "
                + COLUMN_NOTES_TAG_ID + " = new." + COLUMN_TAGS_UUID + "," + NotesTableVersionTwo.COLUMN_NAME_FOLD_ID + "=new." + COLUMN_NAME_NOTE_ID + "," + NotesTableVersionThree.COLUMN_NAME_DIRTY + " = "
                + "case when old." + COLUMN_NAME_NOTE_ID + " <> new." + COLUMN_NAME_NOTE_ID + " or old." + COLUMN_TAGS_UUID + " <> new." + COLUMN_TAGS_UUID + " then " + 1 + " else " + NotesTableVersionThree.COLUMN_NAME_DIRTY + " end"
                + " where " + COLUMN_NOTES_TAG_ID + "=old." + COLUMN_TAGS_UUID + ";"
                + "end";

        /**
         * Differs from version 7 only in the after-update tag trigger: when neither the tag's _id
         * nor its uuid changes, notes keep their current dirty value instead of being reset to 0.
         * Both triggers use the same trigger name, so the version 7 trigger has to be dropped
         * before this one is created, or "create trigger" fails because the name exists.
         */
        public NotesTableVersion8() {
            super();
        }
    }

    /**
     * class: NotesTableVersionBeforeZero <br>
     * description: notes table before data struct version zero<br>
     *
     */
    public static final class NotesTableVersionBeforeZero {

        /**
         * 当前版本数据结构的解析版本
         */
        public static final int DATA_STRUCT_VERSION = -1;

        /**
         * SCHEME
         */
        private static final String SCHEME = "content://";

        /**
         * PATH
         */
        private static final String PATH_NOTES = "/notes_oldversion";

        /**
         * column name of unique ID
         */
        public static final String _ID = "_id";

        /**
         * column name of title
         */
        public static final String COLUMN_NAME_TITLE = "title";
        /**
         * column name of contents
         */
        public static final String COLUMN_NAME_NOTE = "note";
        /**
         * column name of time  when be created
         */
        public static final String COLUMN_NAME_CREATE_DATE = "created";

        /**
         * column name of time last modified
         */
        public static final String COLUMN_NAME_MODIFICATION_DATE = "modified";
        /**
         * index  of id in table
         */
        public static final int COLUMN_INDEX_ID = 0;

        /**
         * index  of title in table
         */
        public static final int COLUMN_INDEX_TITLE = 1;

        /**
         * index of notes in table
         */
        public static final int COLUMN_INDEX_NOTE = 2;

        /**
         * index of time  when be created
         */
        public static final int COLUMN_INDEX_CREATE_DATA = 3;

        /**
         * index of time last modified
         */
        public static final int COLUMN_INDEX_MODIFICATION_DATE = 4;

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + NotesDB.AUTHORITY + PATH_NOTES);

        /**
         * The authority for the content provider of the old version
         */
        public static final String AUTHORITY_ODLVERSION = "com.google.provider.NotePad";

        /**
         * table version of -1 notes
         */
        public static final int TABLE_BEFORE_ZERO_DATABASE_VERSION = 2;

        /**
         * table name
         */
        public static final String TABLE_NAME = "__temp__notes_";

        /**
         * Private constructor; pre-version-zero notes live in the temporary table "__temp__notes_"
         * and are reached through the "/notes_oldversion" path. TABLE_BEFORE_ZERO_DATABASE_VERSION
         * equals LOWEST_DATABASE_VERSION, 2, the oldest version that can still be migrated.
         */
        private NotesTableVersionBeforeZero() {
        }
    }

    /**
     * class: NotesBackup <br>
     * description: notes backup description<br>
     *
     */
    public static final class NotesBackup {

        /**
         * backup uri prefix
         */
        public static final String BACKUP_URI_PREFIX = "content://com.huawei.provider.NotePad.backup/";

        /**
         * backup authority
         */
        public static final String BACKUP_AUTHORITY = "com.huawei.provider.NotePad.backup";

        /**
         * SCHEME
         */
        private static final String SCHEME = "content://";

        private NotesBackup() {
        }
    }

}
