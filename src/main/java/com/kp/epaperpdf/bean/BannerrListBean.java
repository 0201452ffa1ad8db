package com.kp.epaperpdf.bean;

import java.util.List;

/** The banner list: each banner's text and the page its tap opens. */
public class BannerrListBean {
    private List<Banner> banner;

    public List<Banner> getBanner() {
        return banner;
    }

    public static class Banner {
        private String text;
        private String link;

        public String getText() {
            return text;
        }

        public String getLink() {
            return link;
        }
    }
}
