/*
 * Mutable holder for the eight arguments that BaseDBHelper.queryInfo passes to
 * SQLiteDatabase.query. Each setter stores its argument as given, array references included, and
 * unset fields stay null.
 */
package com.tencent.ysdk.shell.framework.database;

/**
 * 查询DB的参数类
 */
public class DBQueryParams
{
    private String mTable;
    /**
     * A null selection matches every row. The "?" placeholders in it are filled from
     * mSelectionArgs in order.
     */
    private String mSelection;
    /**
     * Null selects all columns.
     */
    private String[] mColumns;
    private String[] mSelectionArgs;
    private String mGroupBy;
    private String mHaving;
    private String mOrderBy;
    /**
     * The row cap as text, such as "10", or null for no limit.
     */
    private String mLimit;

    public String[] getColumns()
    {
        return mColumns;
    }

    public String getGroupBy()
    {
        return mGroupBy;
    }

    public String getHaving()
    {
        return mHaving;
    }

    public String getLimit()
    {
        return mLimit;
    }

    public String getOrderBy()
    {
        return mOrderBy;
    }

    public String getSelection()
    {
        return mSelection;
    }

    public String[] getSelectionArgs()
    {
        return mSelectionArgs;
    }

    public String getTable()
    {
        return mTable;
    }

    public void setColumns(String[] columns)
    {
        this.mColumns = columns;
    }

    public void setGroupBy(String groupBy)
    {
        this.mGroupBy = groupBy;
    }

    public void setHaving(String having)
    {
        this.mHaving = having;
    }

    public void setLimit(String limit)
    {
        this.mLimit = limit;
    }

    public void setOrderBy(String orderBy)
    {
        this.mOrderBy = orderBy;
    }

    public void setSelection(String selection)
    {
        this.mSelection = selection;
    }

    public void setSelectionArgs(String[] selectionArgs)
    {
        this.mSelectionArgs = selectionArgs;
    }

    public void setTable(String table)
    {
        this.mTable = table;
    }
}
