package com.example.android.notepad.backup;

import android.content.ContentValues;
import android.content.Context;

import com.example.android.notepad.data.NoteData;
import com.example.android.notepad.data.Noteable;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.note.ContentHandler;
import com.example.android.notepad.note.NoteElement;
import com.example.android.notepad.util.Log;

/**
 * This class is used to hold some temporary data struct used in code operating notes,The data from database is first reading to the struct objects here.
 *
 */
public class NotesDataCompat {

    private static final String TAG = "NotesDataCompat";

    public static final int DATA_VERSION_BEFOREZERO = -1;

    public static final int DATA_VERSION_ONE = 1;

    public static final int DATA_VERSION_INVALIDATE = -2;

    /**
     * The struct holding the notes' data from the database directly,which is before version zero.
     *
     */
    public static class NotesDataStructBeforeZero {
        private String mTitle;
        private String mNote;
        private long mModifiedTime;
        private long mCreateTime;

        /**
         * Arguments arrive as note then title, while the fields are declared title first; callers
         * must pass the body text first.
         */
        public NotesDataStructBeforeZero(String note,String title, long creatTime, long modifyTime) {
            super();
            this.mNote = note;
            this.mCreateTime = creatTime;
            this.mModifiedTime = modifyTime;
            this.mTitle = title;
        }

        /**
         * Change it to a new object containing notes' data.
         *
         * @return the note, or null if the content is treated as empty.
         */
        public Noteable convertoNoteable(){
            // A null from the content handler means the text counts as empty in the new format,
            // and the caller gets null rather than an empty note.
            Noteable note = new ContentHandler.Builder().build().constructFromOneCharSequence(mNote,mTitle);
            if(note == null){
                return null;
            }
            // A stored time of 0 means no time was recorded, so the current time is used instead.
            if(mModifiedTime != 0L){
                note.setLastModifiedTime(mModifiedTime);
            }else{
                note.setLastModifiedTime(System.currentTimeMillis());
            }
            // With no creation time, the note is taken as created when last modified, which keeps
            // created no later than modified.
            if(mCreateTime != 0L ){
                note.setCreatedTime(mCreateTime);
            }else{
                note.setCreatedTime(note.getLastModifiedTime());
            }
            return note;
        }

    }

    /**
     * Get the data version of a note's data represented in content values.
     *
     * @param values The content values of the note,NULL values are treated as invalidate.
     * @return The data version,go to the constants for details.
     */
    public static int getDataVersionFromContentValues(ContentValues values){
        if(values == null){
            return DATA_VERSION_INVALIDATE;
        }
        // Only values holding both "title" and "content" count as the new layout; anything holding
        // "note" or only "title" falls through to the old layout.
        if(values.containsKey("title") && values.containsKey("content")){
            Log.d(TAG, "new version note data");
            String content = values.getAsString("content");
            String title = values.getAsString("title");
            NoteData noteData = new NoteData();
            noteData.setContent(content);
            ContentHandler handler = new ContentHandler.Builder().build();
            /**
             * Check the tricky state of note,the note is constructed mainly from one edit text,which contains no content but with html tags.
             */
            if(handler.isNoteEmpty(noteData)){
                values.remove("content");
                values.remove("html_content");
                StringBuffer contentBuffer = new StringBuffer();
                // The rebuilt content has the form "<text type>|<title>", which is the element
                // string the content handler reads back.
                contentBuffer.append(NoteElement.Type.Text.toString()).append("|").append(title);
                values.put("content", contentBuffer.toString());
                return DATA_VERSION_ONE;
            }
            return DATA_VERSION_ONE;
        }else if(!values.containsKey("note") && !values.containsKey("title")){
            Log.d(TAG, "invalidate old note data");
            return DATA_VERSION_INVALIDATE;
        }else{
            return DATA_VERSION_BEFOREZERO;
        }
    }

    /**
     * Do some translation to the old data represented in new structure then.
     *
     *@param oldData data represented in old ,before zero structure.
     *@return the new data that can just be put into a data base;
     */
    public static ContentValues compatLowerNotesData(ContentValues oldData){
        ContentValues resultVef = null;
        if(oldData != null){
           int version = getDataVersionFromContentValues(oldData);
            // Data already in the new layout, or invalid data, is returned as it is, but without
            // "_id", so inserting it gets a fresh row id rather than clashing with an existing
            // one.
            if(version != DATA_VERSION_BEFOREZERO){
                Log.d(TAG, "value no need to compat");
                oldData.remove("_id");
                return oldData;
            }
            String oldNote = oldData.getAsString("note");
            String oldTitle = oldData.getAsString("title");
            Noteable note = new ContentHandler.Builder().build().constructFromOneCharSequence(oldNote, oldTitle);
            if(note == null){
                Log.d(TAG, "value is treated as empty in new version");
                return null;
            }
            resultVef = new ContentValues();
            //string attr
            resultVef.put("content", note.getContent().toString());
            resultVef.put("title", note.getTitle().toString());
            //bool attr
            resultVef.put("has_attachment", Boolean.valueOf(note.isHasAttachment()));
            resultVef.put("favorite", note.isFavorite());
            resultVef.put("prefix_uuid", note.getAttachmentPrefix().toString());
            //time attr
            Long modified = System.currentTimeMillis();
            // The stored modified time wins when present; otherwise the migrated note is stamped
            // with the current time.
            if(oldData.containsKey("modified")){
                modified = oldData.getAsLong("modified");
            }
            note.setLastModifiedTime(modified);
            resultVef.put("modified", modified);
            // Created defaults to the modified time just set, so a note with no stored creation
            // time never looks older than its last edit.
            Long created = note.getLastModifiedTime();
            if(oldData.containsKey("created")){
                created = oldData.getAsLong("created");
            }
            note.setCreatedTime(created);
            resultVef.put("created", created);
        }
        return resultVef;
    }

    /**
     * Do some translation to the old data represented in new structure then.
     *
     *@param oldData data represented in old ,before zero structure.
     *@return the new data that can just be put into a data base;
     */
    public static ContentValues compatLowerNotesData(Context context,NotesDataStructBeforeZero oldData){
        if(oldData == null){
            return null;
        }
        /*
         * Convert all old data into objects with map structure.
         */
        Noteable note = oldData.convertoNoteable();
        if(note == null){
            return null;
        }
        //init the new version data values.
        ContentValues vefData = new NotesDataHelper(context).writeNoteToContentValue(null, note);
        vefData = compatLowerNotesData(vefData);
        return vefData;
    }
}
