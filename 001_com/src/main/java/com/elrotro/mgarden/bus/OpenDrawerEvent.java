package com.elrotro.mgarden.bus;

/**
 * 打开侧边栏的事件
 *
 */

public class OpenDrawerEvent {
}
