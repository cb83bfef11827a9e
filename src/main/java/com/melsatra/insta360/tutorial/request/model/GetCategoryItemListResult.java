/*
 * Holds one page of category items, as ItemDto entries, together with total_page, the page count
 * the server reports for the category.
 */
package com.melsatra.insta360.tutorial.request.model;

import java.util.List;

public class GetCategoryItemListResult {
    private int total_page;
    private List<ItemDto> list;

    public void setList(List<ItemDto> list) {
        this.list = list;
    }

    public List<ItemDto> getList() {
        return list;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

}
