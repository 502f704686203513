package com.zalverel.object;

/** A WordPress page of the menu, or a built-in menu entry with a reserved id. */
public class Page {
    public interface POST_FIELDS {
        String LIST_TYPE_MENU = "menu";
    }

    public int id;
    private String title;
    private String link;
    private String ml_link;
    private String listType;

    public Page(int id, String title, String listType) {
        this(id, title, null, null, listType);
    }

    public Page(int id, String title, String link, String ml_link, String listType) {
        this.id = id;
        this.title = title;
        this.link = link;
        this.ml_link = ml_link;
        this.listType = listType;
    }

    public int getId() { return id; }
    public String getTitle() { return title; }
    /** The page's own address on the site. */
    public String getLink() { return link; }
    /** The address of the page's content as the plugin serves it. */
    public String getMl_link() { return ml_link; }
    public String getListType() { return listType; }
}
