/*
 * Holds a type string and a name together with the MTKLOGBrowserView passed to the constructor,
 * and toString returns only the name.
 */
package com.mediatek.rcp.logview.views;

class TreeElement {
    private String type;
    private String name;

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return name;
    }

    public TreeElement(MTKLOGBrowserView browserView, String type, String name) {
        super();
        this.browserView = browserView;
        this.type = type;
        this.name = name;

    }

    private final MTKLOGBrowserView browserView;
}
