package com.elrotro.mgarden.bus;

/**
 * 有新的下载请求提交
 *
 */

public class NewDownloadEvnent {
}
