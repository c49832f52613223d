/*
 * Serializable holder with a single boolean flag, read by isNeedFinsh and set by setNeedFinsh.
 */
package com.mibelix.treatment.model.event;

import java.io.Serializable;

public class WriteEvent  implements Serializable {
    private static final long serialVersionUID=-8666214882213642798L;
    private boolean isNeedFinsh;

    public boolean isNeedFinsh() {
        return isNeedFinsh;
    }

    public void setNeedFinsh(boolean needFinsh) {
        isNeedFinsh=needFinsh;
    }
}
