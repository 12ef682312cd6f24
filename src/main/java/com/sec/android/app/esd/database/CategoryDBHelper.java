/*
 * Stores category data through the shared DatabaseHelper: reads return all rows, and adding
 * replaces every existing row with the new one.
 */
package com.sec.android.app.esd.database;

import com.sec.android.app.esd.category.CategoryData;

import java.util.List;

public class CategoryDBHelper {
    private DatabaseHelper helper;

    public CategoryDBHelper(DatabaseHelper dbhelperobj){
        this.helper=dbhelperobj;
    }

    /**
     * Returns null when the query throws; otherwise returns the list of rows.
     */
    public List<CategoryData> getCategory() {
        List<CategoryData> categoryData=null;
        try {
            categoryData = this.helper.getCategoryItemDao().queryForAll();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return categoryData;
    }

    public void addCategory(CategoryData catdata){
        try{
            // Existing rows are removed first; deleteCategory swallows its own errors, so create
            // still runs if that delete failed.
            deleteCategory();
            this.helper.getCategoryItemDao().create(catdata);
        } catch(java.sql.SQLException e){
            e.printStackTrace();
        }
    }

    public void deleteCategory() {
        try{
            List<CategoryData> mCategoryList = getCategory();

            if(mCategoryList!=null && mCategoryList.size()>0){
                this.helper.getCategoryItemDao().delete(mCategoryList);
            }
        }catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }
}
