package com.dorlezo.medicapp.models;

/**
 * Immutable pair of display text and an id, fixed at construction.
 */
public class InfoMenuItem {

    public final String text;

    public final int id;

    public InfoMenuItem(String text, int id) {
        this.text = text;
        this.id = id;
    }
}
