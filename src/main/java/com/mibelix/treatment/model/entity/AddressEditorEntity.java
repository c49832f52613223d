/*
 * Serializable holder that carries an AddressEntity together with an edit-type string and a
 * first-add flag, so all three travel as one object.
 */
package com.mibelix.treatment.model.entity;

import java.io.Serializable;

public class AddressEditorEntity  implements Serializable {
    /**
     * Fixed so that serialized copies stay readable after the class changes, as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = -2774311340807363090L;
    private boolean isFirstAdd;
    /**
     * 修改的地址对象
     */
    private AddressEntity mAddressEntity;
    /**
     * 操作的类型
     */
    private String editType;

    public boolean isFirstAdd() {
        return isFirstAdd;
    }

    public void setFirstAdd(boolean firstAdd) {
        isFirstAdd=firstAdd;
    }

    public AddressEntity getAddressEntity() {
        return mAddressEntity;
    }

    public void setAddressEntity(AddressEntity addressEntity) {
        mAddressEntity=addressEntity;
    }

    public String getEditType() {
        return editType;
    }

    public void setEditType(String editType) {
        this.editType=editType;
    }
}
