package com.dorlezo.medicapp;

/**
 * Permission names are scoped by the application id com.dorlezo.rotunda_obs.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dorlezo.rotunda_obs.permission.C2D_MESSAGE";
        public static final String UA_DATA = "com.dorlezo.rotunda_obs.permission.UA_DATA";
    }
}
