/*
 * Holds the shared keys and codes for sync callback messages. Two top-level string keys name a
 * message's ID slot and its payload slot. MsgCode gives an int code for each stage result, from
 * sync start to sync end, and Paramar gives the string keys for entries in the payload. Lookups
 * match on exact value, so renaming or renumbering any constant breaks every lookup that still
 * uses the old literal.
 */
package com.huawei.android.hicloud.sync.constant;

/**
 * 回调常量
 */

public final class CallBackConstants
{
    /**
     * Key for the message ID slot, compared as an exact, case-sensitive string.
     */
    public final static String MSG_NAME="msgID";

    /**
     * Key for the payload slot; its value differs from MSG_NAME, so the two entries cannot
     * overwrite each other.
     */
    public final static String MSG_BUNDLE="bundle";

    /**
     * Private so this constant holder cannot be instantiated, and the final class cannot be
     * subclassed.
     */
    private CallBackConstants()
    {
    }

    /**
     * Codes run consecutively from 10001 to 10009, one per stage, so all are distinct; a new code
     * needs an unused value such as 10010.
     */
    public static class MsgCode{
        /**
         * 开始同步的回调
         */
        public final static int BEGIN_SYNC_RESULT= 10001;

        /**
         * 从云空间获取需要同步的数据
         */
        public final static int QUERY_CLOUDDATA_RESULT= 10002;
    
        /**
         * 保存结构化数据到云空间结果
         */
        public final static int UPLOAD_SAVE_RESULT= 10003;

        /**
         * 从云空间下载结构化数据
         */
        public final static int DOWNLOAD_SAVE_RESULT= 10004;

        /**
         * 下载非结构化数据
         */
        public final static int DOWNLOAD_UNSTRUCT_RESULT = 10005;

        /**
         * 上传非结构化数据
         */
        public final static int UPLOAD_UNSTRUCT_RESULT = 10006;

        /**
         * 上传同步数据
         */
        public final static int UPLOAD_RESULT = 10007;

        /**
         * 更新CTAG结果
         */
        public final static int UPDATE_CTAG_RESULT= 10008;

        /**
         * 同步结束结果
         */
        public final static int SYNC_END_RESULT= 10009;

    }

    /**
     * Keys are case-sensitive: LOCAL_CONFLICT's value begins with an uppercase L, while the other
     * keys are all lowercase or camel case, so callers must use these constants rather than
     * retyped literals.
     */
    public static class Paramar{
        /**
         * 服务交互传递的参数
         */
        public final static String SERVICE_PARAMAR="paramar";

        /**
         * 需要同步的数据
         */                                 
        public final static String CLOUD_DATA="cdata";
        
        /**
         * 本地新增的数据
         */
        public final static String LOCAL_ADD="ladd";

        /**
         * 本地删除的数据
         */
        public final static String LOCAL_DELETE="ldel";

        /**
         * 本地修改的数据
         */
        public final static String LOCAL_MODIFY="lmod";

        /**
         * 本地的操作map
         */
        public final static String LOCAL_OPEATE_MAP="loperatemap";

        /**
         * 云空间新增的数据
         */
        public final static String CLOUD_ADD="cadd";

        /**
         * 云空间删除的数据
         */
        public final static String CLOUD_DELETE="cdel";

        /**
         * 云空间修改的数据
         */
        public final static String CLOUD_MODIFY="cmod";

        /**
         * 云空间的操作map
         */
        public final static String CLOUD_OPERATE_MAP="coperatemap";

        /**
         * 本地冲突的数据
         */
        public final static String LOCAL_CONFLICT="Lconflict";

        /**
         * 云空间冲突的数据
         */
        public final static String CLOUD_CONFLICT="cconflict";

        /**
         * 上传结构化数据保存到云空间的结果
         */
        public final static String UPLOAD_SAVE_RESULT="saveresult";

        /**
         * 上传结构化数据保存到云空间的结果--新增结果
         */
        public final static String ADD_RESULT="addresult";

        /**
         * 上传结构化数据保存到云空间的结果--删除结果
         */
        public final static String DELETE_RESULT="deleteresult";

        /**
         * 上传结构化数据保存到云空间的结果--修改结果
         */
        public final static String MODIFY_RESULT="modifyresult";

        /**
         * 下载/上传非结构化数据的结果
         */
        public final static String UNSTRUCT_RESULT="unstructresult";

        /**
         * 下载/上传非结构化数据的 失败结果
         */
        public final static String UNSTRUCT_FAIL_RESULT = "unstructfailresult";

        /**
         * 同步结果码
         */
        public final static String RESULT_CODE="resultCode";
    }

}
