/*
 * ORMLite entity that links one category to one document by their ids. A category with several
 * documents has one row per document.
 */
package nit.parker.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Model Class (ORM Table) for the links between a category and its documents
 */
@DatabaseTable(tableName = "categories_documents")
public class CategoryDocument {
    /**
     * This id is not generated. The caller sets it to the CMS's id through the constructor.
     */
    @DatabaseField(id = true)
    private Integer id;
    /**
     * Stored in the column "category_id".
     */
    @DatabaseField(foreign = true)
    private Category category;
    /**
     * Only the id is loaded: refresh it for the rest.
     */
    @DatabaseField(foreign = true)
    private Document document;

    /**
     * ORMLite needs this no-argument constructor to build the objects it reads from the table.
     */
    public CategoryDocument() {
    }

    /**
     * This id is the primary key, so creating two links with the same id fails with an
     * SQLException.
     */
    public CategoryDocument(Integer id) {
        this.id = id;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document document) {
        this.document = document;
    }
}
