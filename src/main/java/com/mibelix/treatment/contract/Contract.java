package com.mibelix.treatment.contract;

import com.mibelix.treatment.base.Loadable;
import com.mibelix.treatment.base.ResultCallback;

/**
 * 横向连接构造类，Contract
 */

public interface Contract {



    /**
     * The View and Presenter roles are shared; a presenter is a ResultCallback typed on this View.
     */
    interface View extends Loadable {

    }

    interface Presenter extends ResultCallback<View> {

    }

    /**
     * A View that is handed to the presenter through setPresenter.
     */
    interface View2 extends View {

    }

}
