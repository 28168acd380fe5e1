// Stand-in for SAlbum's TakerCallback, under the obfuscated name the app imports
// (com.sharry.lib.album.af); no Maven registry serves SAlbum.
package com.sharry.lib.album;

public interface af {
    void onCameraTakeComplete(s media);

    void onTakeFailed();
}
