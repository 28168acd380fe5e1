/*
 * Pairs a picked local file with the URL it got after upload, so a screen can keep both. All three
 * values are fixed at construction, since there are no setters.
 */
package com.app.redshirt.model.common;

/**
 * An uploaded image: the local path it came from, the URL the server gave it, and its place in
 * the grid.
 */
public class ImageModel {

    private String oldUri;//本地路径
    private String newUri;//上传后的地址
    private int index;//位置

    public ImageModel(String oldUri, String newUri, int index) {
        this.oldUri = oldUri;
        this.newUri = newUri;
        this.index = index;
    }

    public String getOldUri() {
        return oldUri;
    }

    public String getNewUri() {
        return newUri;
    }
}
