/*
 * Orders NameValuePair objects by name alone with String.compareTo, so the order is case-sensitive
 * and pairs with equal names compare as equal whatever their values.
 */
package com.miui.wallpaper;

import java.util.Comparator;

import org.apache.http.NameValuePair;

 final class NameValueComparator implements Comparator {
     @Override
     public int compare(Object o1, Object o2) {
         return compareByName((NameValuePair) o1, (NameValuePair) o2);
     }

     public int compareByName(NameValuePair nameValue, NameValuePair anotherNameValuePair) {
         return nameValue.getName().compareTo(anotherNameValuePair.getName());
     }
 }
