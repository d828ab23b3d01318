/*
 * Immutable holder pairing a string with an untyped object, both fixed at construction and read
 * back through getters.
 */
package com.elmefen;

public class AdRootAndAdjxml {

    private final String adjxmlValue;
    private final Object adrootValue;

    public AdRootAndAdjxml(String adjxmlValue, Object adrootValue) {
        this.adjxmlValue    = adjxmlValue;
        this.adrootValue    = adrootValue;
    }

    public String getAdjxmlValue() {
        return adjxmlValue;
    }

    public Object getAdrootValue() {
        return adrootValue;
    }

}
