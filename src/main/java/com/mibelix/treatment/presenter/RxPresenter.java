/*
 * Acts as a view for a Contract.Presenter. It attaches itself to that presenter on construction
 * and collects Rx subscriptions in a CompositeDisposable, which hideLoading disposes all at once.
 */
package com.mibelix.treatment.presenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import com.mibelix.treatment.contract.Contract;

public class RxPresenter implements Contract.View {
    private Contract.Presenter presenter;
    private CompositeDisposable disposables;

    public RxPresenter(Contract.Presenter presenter) {
        this.presenter = presenter;
        // The presenter gets this object as its view before the disposable container exists.
        this.presenter.attachView(this);
        this.disposables = new CompositeDisposable();
    }

    public void addDisposable(Disposable disposable){
        if (disposables == null){
            // Recreated lazily only when the field is null.
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    public void clearDisposables(){
        if (disposables != null){
            disposables.dispose();
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        clearDisposables();
    }
}
