package com.google.android.gms.drive.query;

import java.io.File;
import java.util.function.Predicate;

/**
 * Stand-in for Google Play services' Filters.
 */
public class Filters {

    public static Predicate<File> eq(final SearchableField field, final Object value) {
        return item -> value.equals(field.of(item));
    }

    @SafeVarargs
    public static Predicate<File> and(Predicate<File>... filters) {
        Predicate<File> all = item -> true;
        for (Predicate<File> filter : filters) {
            all = all.and(filter);
        }
        return all;
    }
}
