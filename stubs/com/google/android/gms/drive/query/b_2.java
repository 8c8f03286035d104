package com.google.android.gms.drive.query;

import java.io.File;
import java.util.function.Predicate;

/**
 * Stand-in for Google Play services' Filters under its obfuscated name.
 */
public class b_2 {

    /** eq */
    public static Predicate<File> a(final d field, final Object value) {
        return item -> value.equals(field.of(item));
    }

    /** and */
    @SafeVarargs
    public static Predicate<File> a(Predicate<File>... filters) {
        Predicate<File> all = item -> true;
        for (Predicate<File> filter : filters) {
            all = all.and(filter);
        }
        return all;
    }
}
