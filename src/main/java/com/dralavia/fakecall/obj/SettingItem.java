package com.dralavia.fakecall.obj;

/**
 * One row of the settings screen: icon and title resources and a summary text.
 */
public class SettingItem {

    private int iconRes;
    private int titleRes;
    private String summary;

    public SettingItem(int iconRes, int titleRes, String summary) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.summary = summary;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
