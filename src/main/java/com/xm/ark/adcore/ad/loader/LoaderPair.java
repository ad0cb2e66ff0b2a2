/*
 * Plain mutable holder for two AdLoader references, with no behaviour of its own.
 */
package com.xm.ark.adcore.ad.loader;

class LoaderPair {

    public AdLoader first;

    public AdLoader second;
}
