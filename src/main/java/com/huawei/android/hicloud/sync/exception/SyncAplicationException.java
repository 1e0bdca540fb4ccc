/*
 * Checked exception for business-layer sync errors that carries an int error code next to the
 * usual message and cause; getCode returns that code, which stays 0 when the no-argument
 * constructor is used.
 */
package com.huawei.android.hicloud.sync.exception;

/**
 * 业务层异常
 *
 */
public class SyncAplicationException extends Exception
{
    
    /**
     * 错误编码
     */
    public int errCode = 0;
    
    /**
     * 构造函数
     */
    public SyncAplicationException()
    {
        super();
    }
    
    /**
     * 构造函数，带有错误信息
     */
    public SyncAplicationException(int errCode, String msg)
    {
        super(msg);
        this.errCode = errCode;
        
    }
    
    /**
     * Constructor
     */
    public SyncAplicationException(int errCode, String message, Throwable cause)
    {
        super(message, cause);
        this.errCode = errCode;
    }
    
    /**
     * 构造函数
     */
    public SyncAplicationException(int errCode)
    {
        // Only the code is set here; the message and cause stay null.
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
