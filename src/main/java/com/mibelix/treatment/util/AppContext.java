/*
 * Returns the application object as a Context, so helpers such as DensityUtils and SpUtils need no
 * Context argument.
 */
package com.mibelix.treatment.util;

import android.content.Context;

import com.mibelix.treatment.TreatmentApplication;

/**
 * 全局 Context
 */
public class AppContext {

    public static Context getContext() {
        return TreatmentApplication.getInstance();
    }
}
