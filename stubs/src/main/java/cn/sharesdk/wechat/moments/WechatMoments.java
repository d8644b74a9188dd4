/*
 * Stand-in for cn.sharesdk.wechat.moments.WechatMoments of ShareSDK (served only by Mob's own repository): the
 * WeChat Moments platform, of which the app uses only the name.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
