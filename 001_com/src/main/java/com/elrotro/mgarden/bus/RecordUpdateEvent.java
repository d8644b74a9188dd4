package com.elrotro.mgarden.bus;

/**
 * 学习记录更新的时的事件
 *
 */

public class RecordUpdateEvent {
}
