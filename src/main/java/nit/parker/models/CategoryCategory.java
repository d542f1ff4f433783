/*
 * ORMLite entity for one edge from a parent category to a child category. Both ends are foreign
 * references, stored as the id of the category they point to. A row may have a null child, and
 * MainActivity skips such rows.
 */
package nit.parker.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Model Class (ORM Table) for the links between a parent category and a child category
 */
@DatabaseTable(tableName = "categories_categories")
public class CategoryCategory {
    /**
     * This id is not generated. The caller sets it to the CMS's id through the constructor.
     */
    @DatabaseField(id = true)
    private Integer id;
    /**
     * Stored in the column "parentCategory_id". Only the id is loaded: refresh it for the rest.
     */
    @DatabaseField(foreign = true)
    private Category parentCategory;
    /**
     * Stored in the column childCategory_id. A read returns a Category with only its id filled in,
     * which is all that MainActivity's root filter needs.
     */
    @DatabaseField(foreign = true)
    private Category childCategory;

    /**
     * ORMLite needs this no-argument constructor to build the objects it reads from the table.
     */
    public CategoryCategory() {
    }

    public CategoryCategory(Integer id) {
        this.id = id;
    }

    public void setParentCategory(Category parentCategory) {
        this.parentCategory = parentCategory;
    }

    public Category getChildCategory() {
        return childCategory;
    }

    public void setChildCategory(Category childCategory) {
        this.childCategory = childCategory;
    }
}
