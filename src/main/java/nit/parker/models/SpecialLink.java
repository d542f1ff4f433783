/*
 * Maps one row of the special_links table with ORMLite, storing two integer ids plus two nullable
 * Boolean flags per link. The class only holds values, with no checks in its accessors.
 */
package nit.parker.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Model Class (ORM Table) for special links between categories and objects
 */
@DatabaseTable(tableName = "special_links")
public class SpecialLink {
    /**
     * Unlike a generated id, this key is supplied by the caller, so it must be set through the
     * one-argument constructor or setId before the row is created.
     */
    @DatabaseField(id = true)
    private Integer id;
    @DatabaseField
    private Integer specialCatId;
    @DatabaseField
    private Integer objectId;
    @DatabaseField
    private Boolean visible;
    @DatabaseField
    private Boolean objectIsCat;

    /**
     * ORMLite needs this no-argument constructor to build objects when reading rows.
     */
    public SpecialLink() {
    }

    public SpecialLink(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getSpecialCatId() {
        return specialCatId;
    }

    public void setSpecialCatId(Integer specialCatId) {
        this.specialCatId = specialCatId;
    }

    public Integer getObjectId() {
        return objectId;
    }

    public void setObjectId(Integer objectId) {
        this.objectId = objectId;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public Boolean getObjectIsCat() {
        return objectIsCat;
    }

    public void setObjectIsCat(Boolean objectIsCat) {
        this.objectIsCat = objectIsCat;
    }
}
