package com.belrorio.counter;

/**
 * Implemented by the screens: releaseResources is called from onDestroy to close what onCreate
 * opened.
 */
public interface ActivityDynamics {

    void releaseResources();
}
