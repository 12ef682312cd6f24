/*
 * ORMLite table row for one bookmark, with its columns named after the fields.
 */
package com.sec.android.app.esd.gallery;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One bookmarked picture: the time-stamp name of its copy in .ESD (without ".png") and the path
 * of the picture it was copied from.
 */
@DatabaseTable(tableName = "BookmarkedInfoModel")
public class BookmarkedInfoModel {

    /**
     * Filled by ORMLite on insert; null on a new object until then, and it has no accessor here.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField(columnName = "fileName")
    private String fileName;
    @DatabaseField(columnName = "galleryPath")
    private String galleryPath;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getGalleryPath() {
        return galleryPath;
    }

    public void setGalleryPath(String galleryPath) {
        this.galleryPath = galleryPath;
    }
}
