// Stand-in for ShareSDK's platform class cn.sharesdk.tencent.qq.QQ: its NAME.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
