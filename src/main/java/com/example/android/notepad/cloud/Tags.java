/*
 * Holds one tag for cloud sync as a Gson JSON object whose single content key carries a
 * TagContent. With Gson's default naming, each TagContent field name is its JSON key, so renaming
 * a field changes what is sent and what is understood on receipt. The sync code fills the content
 * through the setters before serialising and reads it through the getters after parsing.
 */
package com.example.android.notepad.cloud;

/**
 * Sync payload of a tag, exchanged with the cloud as Gson JSON.
 */
public class Tags {
    /**
     * Stays null when the JSON has no content key.
     */
    private TagContent content;

    public TagContent getContent() {
        return content;
    }

    public void setContent(TagContent content) {
        this.content = content;
    }

    /**
     * The tag's columns as sent to the cloud.
     */
    public static class TagContent {
        /**
         * String columns. Each one stays null when its key is missing from the parsed JSON.
         */
        private String version;
        private String extend_fields;
        private String name;
        private String color;
        private String sort_key;
        /**
         * uuid and guid are separate keys with separate values; this class does not relate them.
         */
        private String uuid;
        private String guid;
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
         * Numeric columns start at 0 and keep 0 when Gson finds no key for them, so after parsing
         * a 0 may mean either an absent key or a real zero.
         */
        private int user_order;
        private int type;
        /**
         * Gson reads and writes fields directly, so this one is serialised like the others even
         * though TagContent offers only its setter.
         */
        private int delete_flag;
        /**
         * Both times are longs kept exactly as the caller sets them; this class neither converts
         * nor checks them.
         */
        private long create_time;
        private long last_update_time;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getExtend_fields() {
            return extend_fields;
        }

        public void setExtend_fields(String extend_fields) {
            this.extend_fields = extend_fields;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getSort_key() {
            return sort_key;
        }

        public void setSort_key(String sort_key) {
            this.sort_key = sort_key;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getGuid() {
            return guid;
        }

        public void setGuid(String guid) {
            this.guid = guid;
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

        public int getUser_order() {
            return user_order;
        }

        public void setUser_order(int user_order) {
            this.user_order = user_order;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setDelete_flag(int delete_flag) {
            this.delete_flag = delete_flag;
        }

        public long getCreate_time() {
            return create_time;
        }

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }

        public long getLast_update_time() {
            return last_update_time;
        }

        public void setLast_update_time(long last_update_time) {
            this.last_update_time = last_update_time;
        }
    }
}
