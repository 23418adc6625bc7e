/*
 * Asset subtype with no fields of its own, used as the type of Disclaimer.platform.
 */
package com.dorlezo.medicapp.models;

public class Platform extends Asset {
}
