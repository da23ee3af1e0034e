/*
 * Holds one view: attachView stores it, detachView clears it, and getView returns it or null.
 */
package com.zenlalio.mrec.ui.base;

public class Presenter<V extends BaseView>
{
    private V view;

    public void attachView(V v)
    {
        this.view = v;
    }

    public void detachView()
    {
        this.view = null;
    }

    public V getView()
    {
        return view;
    }
}
