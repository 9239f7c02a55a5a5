package com.rentaria.elevate.mobile.commons.entities;

import com.rentaria.elevate.mobile.commons.BaseResponse;

import java.util.List;

/**
 * MSP answer listing the products available to the user.
 */
public class ProductsResponse extends BaseResponse {
    private List<Product> productList;

    public List<Product> getProductList() {
        return productList;
    }
}
