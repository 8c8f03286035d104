package com.google.android.gms.drive.query;

import java.io.File;
import java.util.function.Predicate;

/**
 * Stand-in for Google Play services' Query.
 */
public class Query {

    private final Predicate<File> filter;

    private Query(Predicate<File> filter) {
        this.filter = filter;
    }

    public boolean matches(File item) {
        return filter.test(item);
    }

    public static class Builder {

        private Predicate<File> filter = item -> true;

        public Builder addFilter(Predicate<File> filter) {
            this.filter = this.filter.and(filter);
            return this;
        }

        public Query build() {
            return new Query(filter);
        }
    }
}
