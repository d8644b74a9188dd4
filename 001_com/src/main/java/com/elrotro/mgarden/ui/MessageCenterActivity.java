package com.elrotro.mgarden.ui;

/**
 * 消息中心：与课程中心同样的网页界面，单独一个界面
 */
public class MessageCenterActivity extends CourseCenterActivity {
}
