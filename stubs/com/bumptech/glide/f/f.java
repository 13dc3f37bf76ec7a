package com.bumptech.glide.f;

import java.io.File;

/**
 * The shortened load-provider type that a_2 implements and wraps: only the getters a_2 overrides.
 */
public interface f<A, T, Z, R> {
    com.bumptech.glide.load.c.l<A, T> e();

    com.bumptech.glide.load.e_2<File, Z> a();

    com.bumptech.glide.load.e_2<T, Z> b();

    com.bumptech.glide.load.b_2<T> c();

    com.bumptech.glide.load.f<Z> d();

    com.bumptech.glide.load.resource.f.f<Z, R> f();
}
