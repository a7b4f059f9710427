/*
 * Holds the source URL, target folder, file name and result callback of one download. Callers fill
 * a Builder through chained setters and call builder(), which copies the values once into a new
 * DownloadParam. The code that runs the download then reads them back through the getters.
 */
package com.almebex.usay.malls.download;

/**
 * Settings of one download: where from, where to, and who hears of the result. Built with
 * {@link Builder} and read by DownloadDialog.
 */
public class DownloadParam {

    private final String url;
    private String accessToken;
    private final String folderPath;
    private final String fileName;
    private final DownloadCallback downloadCallback;

    /**
     * Copies the builder's fields at build time, so later setter calls on the same Builder do not
     * change a DownloadParam already built.
     */
    private DownloadParam(final Builder builder) {
        url = builder.url;
        folderPath = builder.folderPath;
        fileName = builder.fileName;
        downloadCallback = builder.downloadCallback;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The authorization header of the download request; null sends none.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getFileName() {
        return fileName;
    }

    public DownloadCallback getDownloadCallback() {
        return downloadCallback;
    }

    public static class Builder {
        private String url;
        private String folderPath;
        private String fileName;
        private DownloadCallback downloadCallback;

        public Builder setUrl(final String url) {
            this.url = url;
            return this;
        }

        public Builder setFolderPath(final String folderPath) {
            this.folderPath = folderPath;
            return this;
        }

        public Builder setFileName(final String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setDownloadCallback(final DownloadCallback downloadCallback) {
            this.downloadCallback = downloadCallback;
            return this;
        }

        /**
         * Each call returns a new DownloadParam, so one Builder can build several. Any setter that
         * was never called leaves its field null.
         */
        public DownloadParam builder() {
            return new DownloadParam(this);
        }
    }
}
