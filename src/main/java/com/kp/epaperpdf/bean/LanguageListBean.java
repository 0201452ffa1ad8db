/*
 * Holds a language row's code and name, with a mutable selected flag that LanguageListAdapter
 * shows as the row's check mark.
 */
package com.kp.epaperpdf.bean;

public class LanguageListBean {
    private final String languagecode;
    private final String name;
    /**
     * Starts false; only setSelected changes it.
     */
    private boolean selected;

    public LanguageListBean(String languagecode, String name) {
        this.languagecode = languagecode;
        this.name = name;
    }

    public String getLanguagecode() {
        return languagecode;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
