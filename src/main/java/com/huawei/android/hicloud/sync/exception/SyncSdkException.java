/*
 * Unchecked exception for API-call errors: it extends RuntimeException, so callers need not
 * declare or catch it, and it carries an int code read through getCode that stays 0 unless a
 * code-taking constructor sets it.
 */
package com.huawei.android.hicloud.sync.exception;

/**
 * 公有异常，API调用错误。
 *
 */
public class SyncSdkException extends RuntimeException
{
    /**
     * 错误编码
     */
    public int errCode = 0;
    
    /**
     * 构造函数
     */
    public SyncSdkException()
    {
        super();
    }
    
    /**
     * 构造函数，带有错误信息
     */
    public SyncSdkException(int errCode, String msg)
    {
        super(msg);
        this.errCode = errCode;
    }
    
    /**
     * Constructor
     */
    public SyncSdkException(int errCode, String message, Throwable cause)
    {
        super(message, cause);
        this.errCode = errCode;
    }
    
    /**
     * 构造函数
     */
    public SyncSdkException(int errCode)
    {
        // Only the code is set, so getMessage returns null for exceptions built this way.
        super();
        this.errCode = errCode;
        
    }
    
    /**
     * 获取错误编码
     */
    public int getCode()
    {
        return this.errCode;
    }
}
