/*
 * Stand-in for cn.sharesdk.wechat.friends.Wechat of ShareSDK (served only by Mob's own repository): the WeChat
 * friend platform, of which the app uses only the name.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
