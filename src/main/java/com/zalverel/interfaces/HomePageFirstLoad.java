package com.zalverel.interfaces;

/** Tells whether the home screen is still in its first load. */
public interface HomePageFirstLoad {
    void setFirstLoad(Boolean firstLoad);

    Boolean getFirstLoad();
}
