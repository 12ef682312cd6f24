/*
 * Mutable holder for four nullable Integer values: position, row index, column index and spacing.
 * They are set through the constructor or through setters that return this, so calls can be
 * chained, as in config.setRowIndex(1).setSpacing(8).
 */
package com.sec.android.app.esd.utils.ads;

public class AdGridConfig {
    private Integer position;
    private Integer rowIndex;
    private Integer columnIndex;
    private Integer spacing;
    /**
     * Every argument is a boxed Integer and may be null. Callers unboxing a getter result must
     * handle that case.
     */
    public AdGridConfig(Integer position, Integer rowIndex, Integer columnIndex, Integer spacing) {
        this.position = position;
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
        this.spacing = spacing;
    }

    /**
     * Returns the same instance rather than a copy, so chained calls all change one object.
     */
    public AdGridConfig setPosition(Integer position){
        this.position = position;
        return this;
    }

    public AdGridConfig setRowIndex(Integer rowIndex){
        this.rowIndex = rowIndex;
        return this;
    }

    public AdGridConfig setColumnIndex(Integer columnIndex){
        this.columnIndex = columnIndex;
        return this;
    }

    public AdGridConfig setSpacing(Integer spacing){
        this.spacing = spacing;
        return this;
    }

    public Integer getPosition(){
        return position;
    }

    public Integer getRowIndex(){
        return rowIndex;
    }

    public Integer getColumnIndex(){
        return columnIndex;
    }

    public Integer getSpacing(){
        return spacing;
    }
}
