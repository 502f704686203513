/*
 * A serializable category record built from the menu API or the categories table, which also
 * carries runtime state: the loaded flag and its post list. list_articles is transient, so
 * serialization drops it while the other fields travel with the object.
 */
package com.zalverel.object;

import java.io.Serializable;
import java.util.List;

/** A WordPress category of the menu and tab bar. */
public class Category implements Serializable {
    public interface CATEGORY_FIELDS {
        String LIST_TYPE_MENU = "menu";
    }

    private int id;
    private String name;
    private String slug;
    private String listType;
    public boolean loaded;
    public transient List<Post> list_articles;

    /**
     * Used by CategoryPage.filterById as the "not found" result: id 0 and null name, slug and list
     * type.
     */
    public Category() {
    }

    public Category(String name, String slug, Integer id, String listType) {
        this.name = name;
        this.slug = slug;
        // A null id is stored as 0.
        this.id = id == null ? 0 : id;
        this.listType = listType;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getSlug() { return slug; }
    public String getListType() { return listType; }

    public void setList_articles(List<Post> list_articles) {
        this.list_articles = list_articles;
    }
}
