/*
 * Stand-in for convenientbanner's CBViewHolderCreator (com.bigkoo.convenientbanner, not served by a
 * registry): hands the banner a new Holder for each page.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
