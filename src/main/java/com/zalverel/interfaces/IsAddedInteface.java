package com.zalverel.interfaces;

/** Tells whether a fragment is still added to its activity. */
public interface IsAddedInteface {
    boolean isFragmentAdded();
}
