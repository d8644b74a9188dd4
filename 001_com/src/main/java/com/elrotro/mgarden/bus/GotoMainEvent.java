package com.elrotro.mgarden.bus;

/**
 * 前往主界面的事件
 *
 */

public class GotoMainEvent {
}
