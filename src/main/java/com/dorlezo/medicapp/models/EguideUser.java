/*
 * Plain holder of a slug, an institution name, a username and a password, with no behavior.
 */
package com.dorlezo.medicapp.models;

public class EguideUser {

    public String slug;

    public String institutionName;

    public String username;

    public String password;
}
