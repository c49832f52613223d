package com.mibelix.treatment.presenter;

import a.a.c.b_2;
import a.a.c.c_2;

import com.mibelix.treatment.contract.Contract;

/**
 * Acts as the view for a Contract.Presenter, attaching itself on construction.
 */
public class RxPresenter implements Contract.View {
    private Contract.Presenter presenter;
    private b_2 disposables;

    public RxPresenter(Contract.Presenter presenter) {
        this.presenter = presenter;
        this.presenter.attachView(this);
        this.disposables = new b_2();
    }

    public void addDisposable(c_2 disposable){
        // The container is recreated if it is null before the disposable is added.
        if (disposables == null){
            disposables = new b_2();
        }
        disposables.a(disposable);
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
        // Hiding the loading state disposes everything added so far.
        clearDisposables();
    }
}
