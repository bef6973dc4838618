// Stand-in for the Huawei scan kit's HmsScanAnalyzerOptions, which no registry serves.
package com.huawei.hms.ml.scan;

/**
 * Carries only the photo-mode flag set on its Creator, which is false unless set.
 */
public class HmsScanAnalyzerOptions {
    public final boolean photoMode;

    private HmsScanAnalyzerOptions(boolean photoMode) {
        this.photoMode = photoMode;
    }

    public static class Creator {
        private boolean photoMode;

        public Creator setPhotoMode(boolean photoMode) {
            this.photoMode = photoMode;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(photoMode);
        }
    }
}
