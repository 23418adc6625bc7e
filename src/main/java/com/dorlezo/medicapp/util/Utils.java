package com.dorlezo.medicapp.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dorlezo.medicapp.models.Section;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shared helpers for filtering sections by user level and for the keyboard.
 */
public class Utils {

    /**
     * Keeps the sections a user of the given level may see, in their order.
     */
    public static List<Section> filterSections(List<Section> sections, int userLevel) {
        List<Section> filtered = new ArrayList<>();
        if (sections != null) {
            for (Section section : sections) {
                if (section.getRequiredLevel() <= userLevel) {
                    filtered.add(section);
                }
            }
        }
        return filtered;
    }

    /**
     * Keeps the entries whose section a user of the given level may see.
     */
    public static Map<String, Section> filterSections(Map<String, Section> sections, int userLevel) {
        Map<String, Section> filtered = new ArrayMap<>();
        for (Map.Entry<String, Section> entry : sections.entrySet()) {
            if (entry.getValue().getRequiredLevel() <= userLevel) {
                filtered.put(entry.getKey(), entry.getValue());
            }
        }
        return filtered;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
