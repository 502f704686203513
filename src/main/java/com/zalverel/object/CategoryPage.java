/*
 * Holds the three menu lists that ZalverelAPI.getAllCategoriesPages appends to. Each list starts
 * empty, and the setters replace a whole list rather than adding to it.
 */
package com.zalverel.object;

import java.util.ArrayList;
import java.util.List;

/** The menu: categories, pages and custom links. */
public class CategoryPage {
    public List<Category> list_categories = new ArrayList<>();
    public List<Page> list_pages = new ArrayList<>();
    private List<URL> list_urls = new ArrayList<>();

    public List<Category> getList_categories() { return list_categories; }
    public List<Page> getList_pages() { return list_pages; }
    public List<URL> getList_urls() { return list_urls; }
    public void setList_categories(List<Category> list) { list_categories = list; }
    public void setList_pages(List<Page> list) { list_pages = list; }
    public void setList_urls(List<URL> list) { list_urls = list; }

    /**
     * Ids are compared as text. Example: "7" matches id 7, but "07" or null matches nothing.
     * Without a match the result is an empty Category, never null.
     */
    public Category filterById(String id) {
        for (Category c : list_categories) {
            if (String.valueOf(c.getId()).equals(id)) {
                return c;
            }
        }
        return new Category();
    }
}
