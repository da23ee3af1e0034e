/*
 * Holds one menu entry: a drawable resource in getIcon, an id, and a title. The two-argument
 * constructor leaves getIcon at 0.
 */
package com.zenlalio.mrec.ui.view.popmenu;

public class MenuItem2 {
    public int getIcon;
    public int id;
    public String title;

    public MenuItem2(int drawableRes, int id, String title) {
        super();
        this.getIcon = drawableRes;
        this.id = id;
        this.title = title;
    }

    public MenuItem2(int id, String title) {
        super();
        this.id = id;
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

}
