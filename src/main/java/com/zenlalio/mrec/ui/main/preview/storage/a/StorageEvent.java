/*
 * Event that carries an optional label string, which stays null until it is set.
 */
package com.zenlalio.mrec.ui.main.preview.storage.a;

public class StorageEvent {
    
    String label = null;
    
    public void setLabel(String label){
        this.label = label;
    }
    
    public String getLabel() {
        return label;
    }
}
