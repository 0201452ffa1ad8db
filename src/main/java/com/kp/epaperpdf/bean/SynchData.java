package com.kp.epaperpdf.bean;

import java.util.List;

/**
 * The synch data the server hands out: app versions, where the edition and banner lists are and
 * which version they have, the notice, and the redirect and sponsored settings.
 */
public class SynchData {
    private List<Version> version;
    private DataFile banner;
    private DataFile epaperPDFData;
    private Notice notice;
    private boolean shouldLockPDF;
    private int redirectionCount;
    private String otherUrl;
    private boolean belowSponsored;
    private int redirectTime;

    public List<Version> getVersion() {
        return version;
    }

    public DataFile getBanner() {
        return banner;
    }

    public DataFile getEpaperPDFData() {
        return epaperPDFData;
    }

    public Notice getNotice() {
        return notice;
    }

    public boolean isShouldLockPDF() {
        return shouldLockPDF;
    }

    public int getRedirectionCount() {
        return redirectionCount;
    }

    /** URLs separated by "$$". */
    public String getOtherUrl() {
        return otherUrl;
    }

    public boolean isBelowSponsored() {
        return belowSponsored;
    }

    /** Seconds. */
    public int getRedirectTime() {
        return redirectTime;
    }

    public static class Version {
        private String appName;
        private String name;
        private String feature;

        public String getAppName() {
            return appName;
        }

        public String getName() {
            return name;
        }

        public String getFeature() {
            return feature;
        }
    }

    /** A list file on the server and its version. */
    public static class DataFile {
        private int version;
        private String url;

        public int getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Notice {
        private String text;
        private String noticeUrl;

        public String getText() {
            return text;
        }

        public String getNoticeUrl() {
            return noticeUrl;
        }
    }
}
