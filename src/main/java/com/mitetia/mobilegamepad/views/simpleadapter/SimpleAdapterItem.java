package com.mitetia.mobilegamepad.views.simpleadapter;

/**
 * One row of SimpleAdapterEx: an id for the code, a text and an icon for the user.
 */
public class SimpleAdapterItem {

    private final String id;
    private final String text;
    private final int icon;

    public SimpleAdapterItem(String id, String text, int icon) {
        this.id = id;
        this.text = text;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getIcon() {
        return icon;
    }
}
