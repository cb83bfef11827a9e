/*
 * Response model for the category request: a modified_time stamp plus the list of categories. Each
 * category is a CategoryDto with an id, display name, language, enabled flag, its own modified
 * time and an order index. It has plain getters and setters only, so nothing here sorts by
 * order_index or filters by enable.
 */
package com.melsatra.insta360.tutorial.request.model;

import java.util.List;

public class GetTutorialCategoryResult {

    private long modified_time;
    /**
     * Stays null unless set, so callers must check it before iterating.
     */
    private List<CategoryDto> tab_list;

    public void setModified_time(long modified_time) {
        this.modified_time = modified_time;
    }

    public long getModified_time() {
        return modified_time;
    }

    public void setTab_list(List<CategoryDto> tab_list) {
        this.tab_list = tab_list;
    }

    public List<CategoryDto> getTab_list() {
        return tab_list;
    }

    /**
     * id is an int here, while the request methods take category ids as long, so it widens when
     * passed back to them.
     */
    public static class CategoryDto {
        private long modified_time;
        private boolean enable;
        private String language;
        private int id;
        private String category;
        private int order_index;

        public void setModified_time(long modified_time) {
            this.modified_time = modified_time;
        }

        public long getModified_time() {
            return modified_time;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public boolean getEnable() {
            return enable;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getLanguage() {
            return language;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getCategory() {
            return category;
        }

        public void setOrder_index(int order_index) {
            this.order_index = order_index;
        }

        public int getOrder_index() {
            return order_index;
        }
    }
}
