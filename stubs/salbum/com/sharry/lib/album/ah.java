// Stand-in for SAlbum's TakerConfig, under the obfuscated name the app imports
// (com.sharry.lib.album.ah); no Maven registry serves SAlbum. The settings of one take. The
// stand-in uses the device's camera app, which draws its own screen, so the preview aspect and
// full-screen settings are kept but have no effect there.
package com.sharry.lib.album;

public class ah {
    /** Preview aspect 16:9. */
    public static final int ASPECT_16_9 = 995;

    String authority;
    String relativePath;
    int previewAspect = ASPECT_16_9;
    boolean fullScreen;
    boolean videoRecord;
    boolean justVideoRecord;
    long maxRecordDuration;
    long minRecordDuration;
    int recordResolution;
    int pictureQuality = 100;

    private ah() {
    }

    public static Builder Builder() {
        return new Builder();
    }

    public static class Builder {
        private final ah config = new ah();

        /** The FileProvider authority that gives the camera app its output Uri. */
        public Builder setAuthority(String authority) {
            config.authority = authority;
            return this;
        }

        /** The folder, under the app's external files folder, that receives the taken files. */
        public Builder setRelativePath(String relativePath) {
            config.relativePath = relativePath;
            return this;
        }

        public Builder setPreviewAspect(int previewAspect) {
            config.previewAspect = previewAspect;
            return this;
        }

        public Builder setFullScreen(boolean fullScreen) {
            config.fullScreen = fullScreen;
            return this;
        }

        /** Whether a video is recorded instead of a photo. */
        public Builder setVideoRecord(boolean videoRecord) {
            config.videoRecord = videoRecord;
            return this;
        }

        /** Whether only videos may be taken. */
        public Builder setJustVideoRecord(boolean justVideoRecord) {
            config.justVideoRecord = justVideoRecord;
            return this;
        }

        /** In ms. */
        public Builder setMaxRecordDuration(long maxRecordDuration) {
            config.maxRecordDuration = maxRecordDuration;
            return this;
        }

        /** In ms; shorter videos count as failed takes. */
        public Builder setMinRecordDuration(long minRecordDuration) {
            config.minRecordDuration = minRecordDuration;
            return this;
        }

        /** Width × height in pixels; 1280 × 720 and above asks for high quality. */
        public Builder setRecordResolution(int recordResolution) {
            config.recordResolution = recordResolution;
            return this;
        }

        /** JPEG quality 0..100 of taken photos. */
        public Builder setPictureQuality(int pictureQuality) {
            config.pictureQuality = pictureQuality;
            return this;
        }

        public ah build() {
            return config;
        }
    }
}
