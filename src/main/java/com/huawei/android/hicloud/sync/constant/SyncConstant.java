package com.huawei.android.hicloud.sync.constant;

/**
 * 
 * <同步需要用到的静态常量>
 */
public class SyncConstant
{
    
    /**
     * 操作结果常量
     */
    public static class ResultCode
    {
        /**
         * 成功
         */
        public static final int SUCCESS = 0;
        
        /**
         * 失败
         */
        public static final int FAIL = -1;
        
        /**
         * 网络异常
         */
        public static final int NET_FAIL = 10;
        
        /**
         * 服务器忙
         */
        public static final int SERVER_BUSY = 13;
        
        /**
         * 开关关闭同步失败
         */
        public static final int SWITCH_CLOSE_FAIL = -3;
        
        /**
         * 服务器忙
         */
        public static final int SERVER_BUSY_FAIL = -4;
        
        /**
         * 服务忙
         */
        public static final int SERVICE_BUSY_FAIL = -5;
        
        /**
         * 应用返回错误
         */
        public static final int APP_FAIL = -6;
        
        /**
         * 应用返回的数据不对
         */
        public static final int APP_RETURN_VALUE_ERROR = -7;
        
        /**
         * sdk服务异常
         */
        public static final int SDK_SERVICE_EXCEPTION = -8;
    }
    
    /**
     * 比较记录时的静态常量
     */
    public static class CompareResult
    {
        /**
         * 本地数据上传
         */
        public static final int LOCAL_TO_CLOUD = 1;
        
        /**
         * 从云空间下载
         */
        public static final int CLOUD_TO_LOCAL = 2;
        
        /**
         * 用本地数据保存云空间其属性的记录
         */
        public static final int LOCAL_CLOUD_SAVE = 3;
        
        /**
         * 合并本地数据及云空间的属性数据记录
         */
        public static final int LOCAL_CLOUD_MERGE = 4;
        
        /**
         * 本地不存在的新增记录
         */
        public static final int LOCAL_ADD = 5;
        
        /**
         * 云空间删除记录
         */
        public static final int CLOUD_DELETE = 6;
    } 
    
    /**
     * 本地数据操作状态
     *
     */
    public static class OperateCode 
    {
        /**
         * 不变
         */
        public static final int NOCHANGE = 0;
        /**
         * 新增
         */
        public static final int ADD = 1;
        
        /**
         * 修改
         */
        public static final int MODIFY = 2;
        
        /**
         * 删除
         */
        public static final int DELETE = 3;

    }
    
    /**
     * SyncService相关常量
     */
    public static class Constant
    {
        /**
         * 服务的ACTION名称
         */
        public static final String SYNC_SERVICE_NAME = "com.huawei.android.hicloud.sync.service.aidl.SyncLogicService";
        
        /**
         * 华为云空间包名
         */
        public static final String HIDISK_PACKAGE_NAME = "com.huawei.hidisk";
        
        /**
         * 一次处理的数据量
         */
        public static final int BATCH_NUM = 100;
        
        /**
         * 触发的广播
         */
        public static final String SYNCSERVICE_NAME = "com.huawei.android.hicloud.sync.synclogicservice";
    }
    
    /**
     * 同步时触发的场景
     *
     */
    public static class SceneConstant
    {
        /**
         * 打开开关同步
         */
        public static final int OPEN_SWITCH = 1;
        
        /**
         * 服务器推送
         */
        public static final int SERIVER_PUSH = 2;
    }
    
    /**
     * 触发的广播参数
     *
     */
    public static class BroadParam
    {
        /**
         * 同步模块
         */
        public static final String MODULE_NAME = "moduleName";
        
        /**
         * 同步云空间删除的数据
         */
        public static final String DELETE_DATA = "deleteData";
        
        /**
         * 同步场景，见SceneConstant
         */
        public static final String SYNC_SCENE = "syncScene";
        
        /**
         * 同步类型
         */
        public static final String SYNC_TYPE = "syncType";
    }
}
