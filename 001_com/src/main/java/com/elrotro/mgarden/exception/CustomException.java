package com.elrotro.mgarden.exception;

import java.io.IOException;

/**
 * 应用自己的网络异常，交给 okhttp 的 onFailure 处理
 */
public class CustomException extends IOException {
    public CustomException(String detailMessage) {
        super(detailMessage);
    }
}
