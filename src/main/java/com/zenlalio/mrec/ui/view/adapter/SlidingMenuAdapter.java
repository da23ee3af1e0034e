/*
 * Base adapter that tracks a bound SlidingMenu and the one currently open, so closeOpenMenu can
 * close the open menu and forget it.
 */
package com.zenlalio.mrec.ui.view.adapter;

import android.support.v7.widget.RecyclerView;

public abstract class SlidingMenuAdapter extends RecyclerView.Adapter {
    private SlidingMenu boundMenu;

    private SlidingMenu openMenu;

    SlidingMenu getBoundMenu() {
        return boundMenu;
    }

    public void setBoundMenu(SlidingMenu menu) {
        boundMenu = menu;
    }

    public void setOpenMenu(SlidingMenu menu) {
        this.openMenu = menu;
    }

    /**
     * openMenu is cleared only when it was open, so a tracked menu that is already closed stays
     * referenced.
     */
    public void closeOpenMenu() {
        if (openMenu != null) {
            if (openMenu.isOpen()) {
                openMenu.close();
                openMenu = null;
            }
        }
    }
}
