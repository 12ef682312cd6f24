/*
 * Reads and writes bookmarked image records through the wish-list DAO and looks them up by file
 * name or gallery path. The full list is cached in memory, and the cache is dropped after each add
 * or delete, so the next getAllBookmarkedLists call queries again. The two isImageBookmarked
 * checks query the table directly and never use the cache.
 */
package com.sec.android.app.esd.database;

import com.sec.android.app.esd.gallery.BookmarkedInfoModel;

import java.util.List;

public class ImageBookmarkHelper {

    private DatabaseHelper helper;
    /**
     * Cache of all rows; null means not yet loaded or invalidated.
     */
    private List<BookmarkedInfoModel> bookmarkedLists = null;

    public ImageBookmarkHelper(DatabaseHelper helperObj){
        this.helper=helperObj;
    }

    /**
     * Once loaded, the same list object is returned until an add or delete clears it; a failed
     * query leaves it null, so the next call retries.
     */
    public List<BookmarkedInfoModel> getAllBookmarkedLists() {
        if(bookmarkedLists == null) {
            try {
                bookmarkedLists = this.helper.getWishListItemDao().queryForAll();
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return bookmarkedLists;
    }

    /**
     * Returns the file name of the first row with that gallery path, or an empty string when none
     * matches or the query fails.
     */
    public String getBookmarkedFileNameFromGalleryPath(String galleryPath) {
        String filename="";
        try{
            List<BookmarkedInfoModel> mBookmarkedList;
            mBookmarkedList= this.helper.getWishListItemDao().queryForEq("galleryPath",galleryPath);
            if(mBookmarkedList!=null && mBookmarkedList.size()>0){
                filename=mBookmarkedList.get(0).getFileName();
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return  filename;
    }


    public void addBookmark(BookmarkedInfoModel bookmarkobj){
        try{
            this.helper.getWishListItemDao().create(bookmarkobj);
        } catch(java.sql.SQLException e){
            e.printStackTrace();
        }
        // The cache is cleared even when create failed.
        bookmarkedLists = null;
    }

    public void deleteBookmark(String fileName) {
        try{
            List<BookmarkedInfoModel> mBookmarkedList;

            mBookmarkedList=this.helper.getWishListItemDao().queryForEq("fileName", fileName);
            if(mBookmarkedList!=null && mBookmarkedList.size()>0){
                // Only the first row with that file name is deleted; any other rows with the same
                // name remain.
                this.helper.getWishListItemDao().delete(mBookmarkedList.get(0));
            }
        }catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        bookmarkedLists = null;
    }

    public boolean isImageBookmarked(String fileName) {
        List<BookmarkedInfoModel> bookmarkedList=null;
        try {
            bookmarkedList = this.helper.getWishListItemDao().queryBuilder()
                    .where().eq("fileName", fileName).query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        // True when at least one row matches; a failed query counts as not bookmarked.
        return bookmarkedList != null && bookmarkedList.size() > 0;
    }

    public boolean isImageBookmarkedFromGalleryPath(String galleryPath) {
        List<BookmarkedInfoModel> bookmarkedList=null;
        try {
            bookmarkedList = this.helper.getWishListItemDao().queryBuilder()
                    .where().eq("galleryPath", galleryPath).query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return bookmarkedList != null && bookmarkedList.size() > 0;
    }
}
