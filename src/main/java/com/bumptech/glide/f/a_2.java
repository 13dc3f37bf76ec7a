package com.bumptech.glide.f;

import com.bumptech.glide.load.c.l;

import java.io.File;

/**
 * Wraps a parent. Each getter returns the value set here, or falls back to the parent, so setting
 * one part overrides only that part.
 */
public class a_2<A, T, Z, R> implements f<A, T, Z, R>, Cloneable {

    private com.bumptech.glide.load.e_2<File, Z> b;
    private com.bumptech.glide.load.e_2<T, Z> c;
    private com.bumptech.glide.load.b_2<T> f;
    private com.bumptech.glide.load.f<Z> d;
    private com.bumptech.glide.load.resource.f.f<Z, R> e;
    private final f<A, T, Z, R> a;

    /**
     * The parent must be non-null, because every getter without a local value, and e() always,
     * asks it.
     */
    public a_2(f<A, T, Z, R> parent) {
        this.a = parent;
    }

    @Override
    public l<A, T> e() {
        return a.e();
    }

    @Override
    public com.bumptech.glide.load.e_2<File, Z> a() {
        if (b != null) {
            return b;
        } else {
            return a.a();
        }
    }

    @Override
    public com.bumptech.glide.load.e_2<T, Z> b() {
        if (c != null) {
            return c;
        } else {
            return a.b();
        }
    }

    @Override
    public com.bumptech.glide.load.b_2<T> c() {
        if (f != null) {
            return f;
        } else {
            return a.c();
        }
    }

    @Override
    public com.bumptech.glide.load.f<Z> d() {
        if (this.d != null) {
            return this.d;
        } else {
            return a.d();
        }
    }

    @Override
    public com.bumptech.glide.load.resource.f.f<Z, R> f() {
        if (this.e != null) {
            return this.e;
        } else {
            return a.f();
        }
    }

    /**
     * Passing null brings back the fallback to the parent's value.
     */
    public void a(com.bumptech.glide.load.e_2<File, Z> cacheDecoder) {
        this.b = cacheDecoder;
    }

    public void b(com.bumptech.glide.load.e_2<T, Z> sourceDecoder) {
        this.c = sourceDecoder;
    }

    public void a(com.bumptech.glide.load.f<Z> encoder) {
        this.d = encoder;
    }

    public void a(com.bumptech.glide.load.resource.f.f<Z, R> transcoder) {
        this.e = transcoder;
    }

    public void a(com.bumptech.glide.load.b_2<T> sourceEncoder) {
        this.f = sourceEncoder;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return g();
    }

    /**
     * This is a shallow copy: it shares the parent and any values already set. Setting a value on
     * the copy later leaves the original unchanged. The catch cannot run, because this class
     * implements Cloneable.
     */
    public a_2<A, T, Z, R> g() {
        try {
            return (a_2<A, T, Z, R>) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
