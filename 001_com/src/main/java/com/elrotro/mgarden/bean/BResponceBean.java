package com.elrotro.mgarden.bean;

import com.elrotro.mgarden.utils.netutils.NetResult;

/**
 * 服务器应答的公共部分：{"result":1|0|-1|-2,"description":...}，与 NetResult 相同
 */
public class BResponceBean extends NetResult {
}
