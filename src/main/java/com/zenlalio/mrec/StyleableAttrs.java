package com.zenlalio.mrec;

/**
 * The attribute arrays of the app's own views (declared in res/values/attrs.xml), in the order
 * their indexes are read.
 */
public class StyleableAttrs {

    public static class ClusterTViewStyleable {
        public static final int[] ClusterTView = R.styleable.ClusterTView;
        public static final int[] ToggleButton = R.styleable.ToggleButton;
    }
}
