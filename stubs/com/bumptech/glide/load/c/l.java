package com.bumptech.glide.load.c;

/**
 * The shortened type of the model loader that com.bumptech.glide.f.a_2 holds and hands on: only what a_2 needs.
 */
public interface l<A, T> {
}
