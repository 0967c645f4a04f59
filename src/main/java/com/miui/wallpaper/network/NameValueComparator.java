/*
 * Orders NameValuePair objects by name alone, using String.compareTo. Values are ignored, so pairs
 * with equal names compare as equal.
 */
package com.miui.wallpaper.network;

import java.util.Comparator;

import org.apache.http.NameValuePair;

final class NameValueComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByName((NameValuePair) lhs, (NameValuePair) rhs);
    }

    public int compareByName(final NameValuePair lhs,
                             final NameValuePair rhs) {
        return lhs.getName().compareTo(rhs.getName());
    }
}
