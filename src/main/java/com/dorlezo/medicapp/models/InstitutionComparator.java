package com.dorlezo.medicapp.models;

import java.util.Comparator;

/**
 * Orders institutions by slug using String.compareTo, so ordering is case-sensitive and a null
 * slug on the left throws.
 */
public class InstitutionComparator implements Comparator<Institution> {

    @Override
    public int compare(Institution left, Institution right) {
        return left.slug.compareTo(right.slug);
    }
}
