/*
 * Holds one row of the settings table as an ORMLite-mapped bean, where each annotated field is a
 * column. DAO code reads and writes rows through the plain getters and setters, which do no
 * checking.
 */
package nit.parker.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Model Class (ORM Table) for Settings of the application
 */
@DatabaseTable(tableName = "settings")
public class Setting {
    /**
     * ORMLite assigns this id when the row is created, so it stays null on a new object until it
     * is saved and need not be set by hand for inserts.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField
    private Date syncTime;

    @DatabaseField
    private String registrationId;

    @DatabaseField
    private String facebookAccessCode;

    @DatabaseField
    private String youtubeURL;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Date getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(Date syncTime) {
        this.syncTime = syncTime;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getFacebookAccessCode() {
        return facebookAccessCode;
    }

    public void setFacebookAccessCode(String facebookAccessCode) {
        this.facebookAccessCode = facebookAccessCode;
    }

    public String getYoutubeURL() {
        return youtubeURL;
    }

    public void setYoutubeURL(String youtubeURL) {
        this.youtubeURL = youtubeURL;
    }
}
