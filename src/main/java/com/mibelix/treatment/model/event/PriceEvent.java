/*
 * Serializable holder for a long price and a list of ShoppingCartEntity items. The setter stores
 * the given list reference directly, so later changes to that list show through the getter.
 */
package com.mibelix.treatment.model.event;

import com.mibelix.treatment.model.entity.ShoppingCartEntity;

import java.io.Serializable;
import java.util.List;

public class PriceEvent implements Serializable {
    private static final long serialVersionUID=8207096791704826879L;
    private long price;
    private List<ShoppingCartEntity> mShoppingCartEntityList;

    public List<ShoppingCartEntity> getShoppingCartEntityList() {
        return mShoppingCartEntityList;
    }

    public void setShoppingCartEntityList(List<ShoppingCartEntity> shoppingCartEntityList) {
        mShoppingCartEntityList=shoppingCartEntityList;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price=price;
    }
}
