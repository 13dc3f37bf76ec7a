package com.bumptech.glide.load;

/**
 * The shortened type of a source encoder that com.bumptech.glide.f.a_2 holds and hands on: only what a_2 needs.
 */
public interface b_2<T> {
}
