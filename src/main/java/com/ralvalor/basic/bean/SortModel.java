/*
 * Mutable row of a letter-sorted list: display name, grouping letter and an untyped payload.
 */
package com.ralvalor.basic.bean;

/**
 * A row of a list sorted by the first letter of its name.
 */
public class SortModel {
    private String name;
    /**
     * Kept as Object, so callers cast it back to the type they stored.
     */
    private Object dataObject;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getDataObject() {
        return dataObject;
    }

    public void setDataObject(Object dataObject) {
        this.dataObject = dataObject;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
