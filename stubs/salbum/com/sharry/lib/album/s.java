// Stand-in for SAlbum's MediaMeta, under the obfuscated name the app imports
// (com.sharry.lib.album.s); no Maven registry serves SAlbum. A taken photo or video: its content
// Uri and its file path.
package com.sharry.lib.album;

import android.net.Uri;

public class s {
    private final Uri contentUri;
    private final String path;

    public s(Uri contentUri, String path) {
        this.contentUri = contentUri;
        this.path = path;
    }

    public Uri getContentUri() {
        return contentUri;
    }

    public String getPath() {
        return path;
    }
}
