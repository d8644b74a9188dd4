package com.elrotro.mgarden.bus;

/**
 * 支付完成发送该事件用来关闭支付窗口
 *
 */

public class FinishPayWindowEvent {
}
