package com.jaltano.bnsmallsdk.share.entity;

/**
 * What a share shows, from the server's share/info; picture is an image url.
 */
public class BnShareInfoEntity {
    private String title;
    private String text;
    private String link;
    private String picture;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }

    public String getPicture() {
        return picture;
    }
}
