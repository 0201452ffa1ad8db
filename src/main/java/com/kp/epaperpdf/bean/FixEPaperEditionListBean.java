package com.kp.epaperpdf.bean;

/** An edition saved on the device: name is the file name up to the date, title the edition's. */
public class FixEPaperEditionListBean implements Comparable<FixEPaperEditionListBean> {
    private final String name;
    private final String title;

    public FixEPaperEditionListBean(String name, String title) {
        this.name = name;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int compareTo(FixEPaperEditionListBean other) {
        return name.compareToIgnoreCase(other.name);
    }
}
