// Stand-in for Umeng share's SHARE_MEDIA: the platforms the app offers, with their names on the share board.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA("新浪微博"), QQ("QQ"), WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), QZONE("QQ空间");

    private final String showWord;

    SHARE_MEDIA(String showWord) {
        this.showWord = showWord;
    }

    public String getShowWord() {
        return showWord;
    }
}
