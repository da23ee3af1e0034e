/*
 * Plain mutable holder for one expression entry's order, type, name, code and resource id.
 */
package com.zenlalio.mrec.ui.main.communication.domain;

public class ExpressionData {
    public int order ;
    public int itemType ;
    public String name;
    public String code;
    public int resId;
}
