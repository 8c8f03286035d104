package com.google.android.gms.drive.query;

import java.io.File;
import java.util.function.Predicate;

/**
 * Stand-in for Google Play services' Query under its obfuscated name.
 */
public class c {

    private final Predicate<File> filter;

    private c(Predicate<File> filter) {
        this.filter = filter;
    }

    public boolean matches(File item) {
        return filter.test(item);
    }

    /** The builder. */
    public static class a_2 {

        private Predicate<File> filter = item -> true;

        /** addFilter */
        public a_2 a(Predicate<File> filter) {
            this.filter = this.filter.and(filter);
            return this;
        }

        /** build */
        public c a() {
            return new c(filter);
        }
    }
}
