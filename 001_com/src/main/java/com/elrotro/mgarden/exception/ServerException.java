/*
 * Passes its detail message straight to the CustomException constructor.
 */
package com.elrotro.mgarden.exception;

/**
 * 服务器返回了错误信息
 *
 */

public class ServerException extends CustomException{
    public ServerException(String detailMessage) {
        super(detailMessage);
    }
}
