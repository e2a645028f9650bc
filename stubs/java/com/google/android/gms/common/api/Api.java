package com.google.android.gms.common.api;

/** Stand-in for Play services' {@code Api}: names an API added to a {@link GoogleApiClient}. */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
