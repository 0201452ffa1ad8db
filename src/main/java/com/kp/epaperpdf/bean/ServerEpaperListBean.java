/*
 * Models the edition list as languages, each with papers, each with editions. PaperList and Item
 * are Serializable so they can travel as Intent extras, which DownloaderService relies on when it
 * reads an Item from its bean extra. Both sort alphabetically without regard to case. Item's
 * startCount and count give the range of pages a download fetches.
 */
package com.kp.epaperpdf.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The edition list: per language, the papers and each paper's editions. An edition URL holds
 * {date} and {page}, filled in for the check and the download.
 */
public class ServerEpaperListBean {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private int languageCode;
        private List<PaperList> paperList;

        public int getLanguageCode() {
            return languageCode;
        }

        public List<PaperList> getPaperList() {
            return paperList;
        }
    }

    public static class PaperList implements Serializable, Comparable<PaperList> {
        private String newspaperName;
        private int newspaperCode;
        private int extensionType;
        private String epaperUrl;
        private boolean enabled;
        private boolean redirect;
        private List<Item> items;

        public List<Item> getItems() {
            return items;
        }

        public String getNewspaperName() {
            return newspaperName;
        }

        public int getNewspaperCode() {
            return newspaperCode;
        }

        public int getExtensionType() {
            return extensionType;
        }

        public String getEpaperUrl() {
            return epaperUrl;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isRedirect() {
            return redirect;
        }

        @Override
        public int compareTo(PaperList other) {
            // A null newspaperName makes this throw NullPointerException during a sort.
            return newspaperName.compareToIgnoreCase(other.newspaperName);
        }
    }

    public static class Item implements Serializable, Comparable<Item> {
        private String displayTitle;
        private String url;
        private int count;
        /**
         * Defaults to 1, so an edition with no start value fetches pages 1 to count. count starts
         * at 0, and with that value the download loop fetches no page.
         */
        private int startCount = 1;

        public int getCount() {
            return count;
        }

        /**
         * These setters let the page range be changed before the Item is sent for download.
         */
        public void setCount(int count) {
            this.count = count;
        }

        public int getStartCount() {
            return startCount;
        }

        public void setStartCount(int startCount) {
            this.startCount = startCount;
        }

        public String getDisplayTitle() {
            return displayTitle;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public int compareTo(Item other) {
            // Titles compare without regard to case, so ABC and abc tie.
            return displayTitle.compareToIgnoreCase(other.displayTitle);
        }

        /** The edition spinner shows this. */
        @Override
        public String toString() {
            return displayTitle;
        }
    }
}
