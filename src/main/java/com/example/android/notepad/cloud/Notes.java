/*
 * Holds one note for cloud sync in a shape Gson maps to and from JSON: a NotesContent with the
 * note's columns and a list of Unstruct attachment entries. With Gson's default naming the field
 * names are the JSON keys, so renaming a field changes the wire format. Callers fill the objects
 * through the setters before serialising and read them through the getters after parsing.
 */
package com.example.android.notepad.cloud;

import android.text.TextUtils;

import java.util.List;

/**
 * Sync payload of a note, exchanged with the cloud as Gson JSON: the note's fields and its attachment list.
 */
public class Notes {
    /**
     * Stays null when the JSON has no content key.
     */
    private NotesContent content;
    /**
     * Attachment entries. List operations such as contains or removeAll use Unstruct.equals, so
     * they match on name and hash together.
     */
    private List<Unstruct> fileList;

    public NotesContent getContent() {
        return content;
    }

    public void setContent(NotesContent content) {
        this.content = content;
    }

    public List<Unstruct> getFileList() {
        return fileList;
    }

    public void setFileList(List<Unstruct> fileList) {
        this.fileList = fileList;
    }

    /**
     * One attachment file. Two entries are the same file when name and hash both match, which is how the
     * sync finds attachments to delete or download.
     */
    public static class Unstruct {
        /**
         * Either field may be null; equals and hashCode treat null as a value of its own.
         */
        private String name;
        private String hash;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Unstruct)) {
                return false;
            }
            Unstruct other = (Unstruct) o;
            // TextUtils.equals is null-safe: two null names count as equal, while a null and a
            // non-null name do not.
            return TextUtils.equals(name, other.name) && TextUtils.equals(hash, other.hash);
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, so equal entries hash alike in sets and maps.
            // For example, name "a" (97) and hash "b" (98) give 31 * 97 + 98 = 3105; a null field
            // adds 0.
            return 31 * (name == null ? 0 : name.hashCode()) + (hash == null ? 0 : hash.hashCode());
        }
    }

    /**
     * The note's columns as sent to the cloud.
     */
    public static class NotesContent {
        /**
         * String columns. Each one stays null when its key is missing from the parsed JSON.
         */
        private String version;
        private String content;
        private String title;
        private String prefix_uuid;
        private String tag_id;
        private String unstructure;
        private String first_attach_name;
        private String html_content;
        private String extend_fields;
        private String unstruct_uuid;
        /**
         * data1 to data10 are carried through unchanged; this class gives them no meaning of its
         * own.
         */
        private String data1;
        private String data2;
        private String data3;
        private String data4;
        private String data5;
        private String data6;
        private String data7;
        private String data8;
        private String data9;
        private String data10;
        /**
         * Numeric columns start at 0 and keep 0 when Gson finds no key for them, so a 0 read after
         * parsing cannot be told apart from an absent key.
         */
        private long created;
        private long modified;
        private long fold_id;
        private int favorite;
        private int has_attachment;
        private int is_lunar;
        private int has_todo;
        /**
         * Gson reads and writes fields directly, so this one is serialised like the others even
         * though the class offers only its setter.
         */
        private int delete_flag;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPrefix_uuid() {
            return prefix_uuid;
        }

        public void setPrefix_uuid(String prefix_uuid) {
            this.prefix_uuid = prefix_uuid;
        }

        public String getTag_id() {
            return tag_id;
        }

        public void setTag_id(String tag_id) {
            this.tag_id = tag_id;
        }

        public String getUnstructure() {
            return unstructure;
        }

        public void setUnstructure(String unstructure) {
            this.unstructure = unstructure;
        }

        public String getFirst_attach_name() {
            return first_attach_name;
        }

        public void setFirst_attach_name(String first_attach_name) {
            this.first_attach_name = first_attach_name;
        }

        public String getHtml_content() {
            return html_content;
        }

        public void setHtml_content(String html_content) {
            this.html_content = html_content;
        }

        public String getExtend_fields() {
            return extend_fields;
        }

        public void setExtend_fields(String extend_fields) {
            this.extend_fields = extend_fields;
        }

        public String getUnstruct_uuid() {
            return unstruct_uuid;
        }

        public void setUnstruct_uuid(String unstruct_uuid) {
            this.unstruct_uuid = unstruct_uuid;
        }

        public String getData1() {
            return data1;
        }

        public void setData1(String data1) {
            this.data1 = data1;
        }

        public String getData2() {
            return data2;
        }

        public void setData2(String data2) {
            this.data2 = data2;
        }

        public String getData3() {
            return data3;
        }

        public void setData3(String data3) {
            this.data3 = data3;
        }

        public String getData4() {
            return data4;
        }

        public void setData4(String data4) {
            this.data4 = data4;
        }

        public String getData5() {
            return data5;
        }

        public void setData5(String data5) {
            this.data5 = data5;
        }

        public String getData6() {
            return data6;
        }

        public void setData6(String data6) {
            this.data6 = data6;
        }

        public String getData7() {
            return data7;
        }

        public void setData7(String data7) {
            this.data7 = data7;
        }

        public String getData8() {
            return data8;
        }

        public void setData8(String data8) {
            this.data8 = data8;
        }

        public String getData9() {
            return data9;
        }

        public void setData9(String data9) {
            this.data9 = data9;
        }

        public String getData10() {
            return data10;
        }

        public void setData10(String data10) {
            this.data10 = data10;
        }

        public long getCreated() {
            return created;
        }

        public void setCreated(long created) {
            this.created = created;
        }

        public long getModified() {
            return modified;
        }

        public void setModified(long modified) {
            this.modified = modified;
        }

        public long getFold_id() {
            return fold_id;
        }

        public void setFold_id(long fold_id) {
            this.fold_id = fold_id;
        }

        public int getFavorite() {
            return favorite;
        }

        public void setFavorite(int favorite) {
            this.favorite = favorite;
        }

        public int getHas_attachment() {
            return has_attachment;
        }

        public void setHas_attachment(int has_attachment) {
            this.has_attachment = has_attachment;
        }

        public int getIs_lunar() {
            return is_lunar;
        }

        public void setIs_lunar(int is_lunar) {
            this.is_lunar = is_lunar;
        }

        public int getHas_todo() {
            return has_todo;
        }

        public void setHas_todo(int has_todo) {
            this.has_todo = has_todo;
        }

        public void setDelete_flag(int delete_flag) {
            this.delete_flag = delete_flag;
        }
    }
}
