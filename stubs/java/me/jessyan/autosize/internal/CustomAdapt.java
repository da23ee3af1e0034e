// Stand-in for AndroidAutoSize's CustomAdapt (me.jessyan.autosize), which no registry serves: the
// interface an activity implements to give its own design size. Nothing scales layouts here.
package me.jessyan.autosize.internal;

public interface CustomAdapt {

    boolean isBaseOnWidth();

    float getSizeInDp();
}
