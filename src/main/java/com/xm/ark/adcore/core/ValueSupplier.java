/*
 * Generic supplier that returns a value of type T on demand.
 */
package com.xm.ark.adcore.core;

public interface ValueSupplier<T> {
    T get();
}
