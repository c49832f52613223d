/*
 * A pair of calls that bracket a piece of work: showLoading before it starts and hideLoading after
 * it ends.
 */
package com.mibelix.treatment.base;

/**
 * A view that shows a loading state while its work runs.
 */
public interface Loadable {

    void showLoading();

    void hideLoading();
}
