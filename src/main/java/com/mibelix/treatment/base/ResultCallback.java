/*
 * Implementers define only setPresenter; because of the type check in attachView, a view that is
 * not a Contract.View2 is dropped without any error.
 */
package com.mibelix.treatment.base;

import com.mibelix.treatment.contract.Contract;

/**
 * The presenter side of a contract: a view attaches itself through attachView, and a view that is
 * a Contract.View2 is handed on to setPresenter.
 */
public interface ResultCallback<V> {

    void setPresenter(Contract.View2 presenter);

    default void attachView(V view) {
        if (view instanceof Contract.View2) {
            setPresenter((Contract.View2) view);
        }
    }
}
