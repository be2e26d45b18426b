/* Stand-in for Umeng's social SDK (not served): the platforms the app names. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA { WEIXIN, WEIXIN_CIRCLE, SINA, QQ }
