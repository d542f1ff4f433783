/*
 * ORMLite entity for one catalog document. It holds the display fields, where the file lives on
 * the server and what it is called on the device, and the file's type and size. The id is supplied
 * by the caller and is not generated.
 */
package nit.parker.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Model Class (ORM Table) for the documents of the catalog
 */
@DatabaseTable(tableName = "documents")
public class Document {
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
    private String normalImage;
    @DatabaseField
    private String thumbImage;
    /**
     * Path of the file on the CMS, and the name it is saved under in /sdcard/.
     */
    @DatabaseField
    private String url;
    /**
     * The name the file has on the device. The test data pairs it with a url made of /files/
     * followed by the same name.
     */
    @DatabaseField
    private String fileName;
    @DatabaseField
    private String contentType;
    /**
     * An Integer, so it can be null when unset and cannot exceed Integer.MAX_VALUE bytes.
     */
    @DatabaseField
    private Integer fileSize;
    @DatabaseField
    private Integer order;

    /**
     * ORMLite needs this no-argument constructor to build the objects it reads from the table.
     */
    public Document() {
    }

    public Document(Integer id) {
        this.id = id;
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

    public void setNormalImage(String normalImage) {
        this.normalImage = normalImage;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setFileSize(Integer fileSize) {
        this.fileSize = fileSize;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }
}
