package com.meldelix.singapore.rewards;

/**
 * A reward category from the category command: its id, its name, and the picture shown for it.
 */
public class Category {
    private String categoryId;
    private String categoryName;
    private String categoryImage;

    public Category(String categoryId, String categoryName, String categoryImage) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.categoryImage = categoryImage;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryImage() {
        return categoryImage;
    }
}
