/*
 * ORMLite entity for one catalog category. Its id is assigned by the caller, and its natural
 * ordering compares the order column. Setters fill a row before it is stored; getters serve the
 * screens that list categories.
 */
package nit.parker.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Model Class (ORM Table) for categories of the catalog
 */
@DatabaseTable(tableName = "categories")
public class Category implements Comparable<Category> {
    /**
     * This id is not generated. The caller sets it to the CMS's id through the constructor.
     */
    @DatabaseField(id = true)
    private Integer id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String description;
    @DatabaseField
    private String headerImage;
    @DatabaseField
    private String headerThumbImage;
    @DatabaseField
    private String thumbImage;
    @DatabaseField
    private String thumbThumbImage;
    /**
     * A Boolean, so a row may hold null here, and callers that unbox it must allow for that.
     */
    @DatabaseField
    private Boolean specialCategory;
    @DatabaseField
    private Integer order;

    /**
     * ORMLite needs this no-argument constructor to build the objects it reads from the table.
     */
    public Category() {
    }

    public Category(Integer id) {
        this.id = id;
    }

    /**
     * Categories sort by their order.
     */
    @Override
    public int compareTo(Category other) {
        // Throws NullPointerException if either order is null. Example: orders 1 and 3 compare
        // negative, so the order-1 category is listed first. Equal orders compare as 0, and
        // Collections.sort, which is stable, keeps such categories in their input order.
        return order.compareTo(other.order);
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHeaderImage() {
        return headerImage;
    }

    public void setHeaderImage(String headerImage) {
        this.headerImage = headerImage;
    }

    public void setHeaderThumbImage(String headerThumbImage) {
        this.headerThumbImage = headerThumbImage;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public void setThumbThumbImage(String thumbThumbImage) {
        this.thumbThumbImage = thumbThumbImage;
    }

    public Boolean getSpecialCategory() {
        return specialCategory;
    }

    public void setSpecialCategory(Boolean specialCategory) {
        this.specialCategory = specialCategory;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }
}
