/*
 * Empty class: it declares no fields or methods and adds nothing to Object.
 */
package com.zenlalio.mrec.ui.base;

public class BaseMarker
{
}
