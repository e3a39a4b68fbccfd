/*
 * Reads and writes rows of the templates table through a writable database that the constructor
 * opens at once. Every query method maps rows to Template objects with cursorToTemplate, and list
 * reads are ordered by the position column. mAllColumns also serves as the expected column set in
 * DBHelper.checkDbIsValid, so a new column has to be added both to the CREATE statement there and
 * to this array. Callers release the connection with close.
 */
package com.belrorio.counter.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.counter.model.Template;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TemplateDAO 
{
	public static final String TAG = "TemplateDAO";
	
	private DBHelper mDbHelper;
	private SQLiteDatabase mDatabase;
    private Context mContext;
    
    public TemplateDAO(Context context)
    {
    	mDbHelper = new DBHelper(context);
    	mContext = context;
    	// The catch covers the checked java.sql.SQLException that open declares; Android's own
    	// database exceptions are unchecked and pass out of the constructor.
    	try
    	{
    		open();
    	}
    	catch (SQLException e) 
    	{
    		e.printStackTrace();
    	}
    }
    
  	/**
  	 * Column list used for every full-row query here and as the validation set in
  	 * DBHelper.checkDbIsValid.
  	 */
  	public static String[] mAllColumns = 
       	{ 
    		DBHelper.COLUMN_TEMPLATE_ID,
    		DBHelper.COLUMN_TEMPLATE_NAME,
    		DBHelper.COLUMN_TEMPLATE_DESCRIPTION,
    		DBHelper.COLUMN_TEMPLATE_COLOR,
    		DBHelper.COLUMN_TEMPLATE_COMPLETED,
    		DBHelper.COLUMN_TEMPLATE_LOCKED,
    		DBHelper.COLUMN_TEMPLATE_MIN_VALUE,
    		DBHelper.COLUMN_TEMPLATE_MAX_VALUE,
    		DBHelper.COLUMN_TEMPLATE_INCREMENT_VALUE,
    		DBHelper.COLUMN_TEMPLATE_VALUE,
    		DBHelper.COLUMN_TEMPLATE_START_VALUE,
    		DBHelper.COLUMN_TEMPLATE_TIMESTAMP,
    		DBHelper.COLUMN_TEMPLATE_INDEX,
    		DBHelper.COLUMN_TEMPLATE_ICON
    	};
  	
    /**
     * Reads the cursor's current row without moving it. Returns null for a null or empty cursor or
     * one without an _id column. Every other field is set only when its column is present, and an
     * exception partway leaves a partly filled template that is still returned.
     */
    private Template cursorToTemplate(Cursor cursor)
    {
    	if (cursor == null || cursor.getCount() == 0)
    		return null;

    	Template template = new Template();
	    try
	    {	    
	    	int idIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_ID); 
	    	if (idIndex == -1)
	            return null;
	        
	    	template.setId(cursor.getLong(idIndex));
	    	
	    	int nameIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_NAME);
	    	if (nameIndex != -1)
	            template.setName(cursor.getString(nameIndex));
	    	
	    	int columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_DESCRIPTION);
	    	if (columnIndex != -1)
	    		template.setDescription(cursor.getString(columnIndex));
	    	
	    	columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_COLOR);
	    	if (columnIndex != -1)
	    		template.setColor(cursor.getString(columnIndex));
	    	
	    	columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_COMPLETED);
	    	if (columnIndex != -1)
	    		template.setCompleted(cursor.getInt(columnIndex));
	    	
	    	columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_LOCKED);
	    	if (columnIndex != -1)
	    		template.setLocked(cursor.getInt(columnIndex));
	    	
	    	columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_MIN_VALUE);
	    	if (columnIndex != -1)
	    		template.setMinValue(cursor.getInt(columnIndex));
	    	
	    	columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_MAX_VALUE);
	    	if (columnIndex != -1)
	    		template.setMaxValue(cursor.getInt(columnIndex));
	    	
	    	columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_INCREMENT_VALUE);
	    	if (columnIndex != -1)
	    		template.setIncrementValue(cursor.getInt(columnIndex));
	    	
	    	columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_VALUE);
	    	if (columnIndex != -1)
	    		template.setValue(cursor.getInt(columnIndex));
	    	
	    	columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_START_VALUE);
	    	if (columnIndex != -1)
	    		template.setStartValue(cursor.getInt(columnIndex));
	    	
	    	columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_TIMESTAMP);
	    	if (columnIndex != -1)
	    		template.setTimestamp(cursor.getLong(columnIndex));
	    	
	    	columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_INDEX);
	    	if (columnIndex != -1)
	    		template.setIndex(cursor.getLong(columnIndex));
	    	
	    	columnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEMPLATE_ICON);
	    	if (columnIndex != -1)
	    		template.setIcon(cursor.getString(columnIndex));    	
		}
	    catch (Exception e)
	    {
	    	e.printStackTrace();
		}
	    return template;
    }
    
    /**
     * Closes both the helper and the database handle; mDatabase must not be used afterwards.
     */
    public void close() 
    {
    	mDbHelper.close();
    	mDatabase.close();
    }

    /**
     * The value column gets start whenever start is non-zero, otherwise value. For example, start
     * 10 with value 3 stores 10. The row is then read back by its new id, so the result also
     * carries the table defaults, such as timestamp 0. If insert fails it returns -1, the query
     * finds no row and the method returns null.
     */
    public Template createTemplate(String name, String description, String color, int completed, int locked, int min, int max, int increment, int value, int start, long index, String icon)
    {
    	ContentValues values = new ContentValues();    	
    	values.put(DBHelper.COLUMN_TEMPLATE_NAME, name);
    	values.put(DBHelper.COLUMN_TEMPLATE_DESCRIPTION, description);    	
    	values.put(DBHelper.COLUMN_TEMPLATE_COLOR, color);
    	values.put(DBHelper.COLUMN_TEMPLATE_COMPLETED, completed);
    	values.put(DBHelper.COLUMN_TEMPLATE_LOCKED, locked);
    	values.put(DBHelper.COLUMN_TEMPLATE_MIN_VALUE, min);
    	values.put(DBHelper.COLUMN_TEMPLATE_MAX_VALUE, max);
    	values.put(DBHelper.COLUMN_TEMPLATE_INCREMENT_VALUE, increment);
    	values.put(DBHelper.COLUMN_TEMPLATE_VALUE, (start != 0 ? start : value));
    	values.put(DBHelper.COLUMN_TEMPLATE_START_VALUE, start);
    	values.put(DBHelper.COLUMN_TEMPLATE_INDEX, index);
    	values.put(DBHelper.COLUMN_TEMPLATE_ICON, icon);
    	
    	long newId = mDatabase.insert(DBHelper.TABLE_TEMPLATES, null, values);
    	Cursor cursor = mDatabase.query(DBHelper.TABLE_TEMPLATES, mAllColumns, DBHelper.COLUMN_TEMPLATE_ID + " = " + newId, null, null, null, null);
    	cursor.moveToFirst();
    	Template newTemplate = cursorToTemplate(cursor);
    	cursor.close();
    	return newTemplate;
    }
    
    /**
     * Removes every row; because of AUTOINCREMENT, later inserts still continue from the highest
     * id used before.
     */
    public void deleteAllTemplates() 
    {    	
    	String sql = "DELETE FROM " + DBHelper.TABLE_TEMPLATES;
    	mDatabase.execSQL(sql);
	}
    
    /**
     * A null template is ignored; otherwise only the row with the template's id is deleted.
     */
    public void deleteTemplate(Template template) 
    {
    	if (template == null)
    	    return;
    	
    	long id = template.getId();
  		mDatabase.delete(DBHelper.TABLE_TEMPLATES, DBHelper.COLUMN_TEMPLATE_ID + " = " + id, null);
    }
    
  	/**
  	 * Rows come back in ascending position order, and SQLite puts NULL positions first. On an
  	 * empty table moveToFirst fails, isAfterLast is already true, and the list comes back empty.
  	 */
  	public List<Template> getAllTemplates() 
  	{
  		List<Template> templates = new ArrayList<Template>();

  		Cursor cursor = mDatabase.query(DBHelper.TABLE_TEMPLATES, mAllColumns, null, null, null, null, DBHelper.COLUMN_TEMPLATE_INDEX);

  		cursor.moveToFirst();
  		while (!cursor.isAfterLast()) 
  		{
  			templates.add(cursorToTemplate(cursor));
  			cursor.moveToNext();
  		}
  	    cursor.close();
  		return templates;
    }
	
  	/**
  	 * Returns null when no row has this id, because cursorToTemplate sees an empty cursor.
  	 */
  	public Template getTemplateById(long id)
  	{
  	    Cursor cursor = mDatabase.query(
  	    	DBHelper.TABLE_TEMPLATES,
  	        mAllColumns,
  	        DBHelper.COLUMN_TEMPLATE_ID + " = ?",
  	        new String[] { String.valueOf(id) }, null, null, null);

  	    if (cursor != null)
  	        cursor.moveToFirst();

  	    Template template = cursorToTemplate(cursor);
  	    cursor.close();
  	    return template;
	}
  	
  	/**
  	 * True when no row has completed = 0, which includes an empty table; any non-zero completed
  	 * value counts as completed.
  	 */
  	public boolean areAllTemplatesCompleted()
  	{
  		String sql = 
  			"SELECT " +
  				DBHelper.COLUMN_TEMPLATE_ID + ", " + 
  	  		    DBHelper.COLUMN_TEMPLATE_COMPLETED + " " +
  	  		"FROM " +
  	  		    DBHelper.TABLE_TEMPLATES + " " + 
  	  		"WHERE " +
  	  			DBHelper.COLUMN_TEMPLATE_COMPLETED + " = 0";
  		Cursor cursor = mDatabase.rawQuery(sql, null);
  		boolean allCompleted = (!cursor.moveToFirst() || cursor.getCount() == 0);
  		cursor.close();
  		return allCompleted;
    }
    
  	/**
  	 * Must run before any other method, since every query goes through mDatabase.
  	 */
  	public void open() throws SQLException 
  	{		
  		mDatabase = mDbHelper.getWritableDatabase();
  	}
  	
  	/**
  	 * Clears both value and start to 0 and stamps the timestamp; returns the number of rows
  	 * changed, which is 0 when the id is absent.
  	 */
  	public int setTemplateValueToZero(long timestamp, long id)
  	{
  		ContentValues values = new ContentValues();
  		values.put(DBHelper.COLUMN_TEMPLATE_VALUE, 0);
  		values.put(DBHelper.COLUMN_TEMPLATE_START_VALUE, 0);
  		values.put(DBHelper.COLUMN_TEMPLATE_TIMESTAMP, timestamp);
  		return mDatabase.update(DBHelper.TABLE_TEMPLATES, values, DBHelper.COLUMN_TEMPLATE_ID + " = ?", new String[] { String.valueOf(id) });
	}
  	
  	/**
  	 * Returns the _id of a row whose name matches exactly, case-sensitively under SQLite's default
  	 * comparison, or -1 when none does. With duplicate names, and no ORDER BY, which row comes
  	 * first is not fixed.
  	 */
  	public long templateExists(String name)
  	{
  		String   table_name = DBHelper.TABLE_TEMPLATES;
		String   columns = DBHelper.COLUMN_TEMPLATE_ID;
		String   where = DBHelper.COLUMN_TEMPLATE_NAME + " = ?";
		String[] whereArgs = { name };
		String   group_by = null;
		String   having = null;
		String   order_by = null;
		Cursor   resultSet = mDatabase.query(table_name, new String[] { columns }, where , whereArgs, group_by, having, order_by);

  		long templateId = -1;  				
  		if (resultSet.moveToFirst() && resultSet.getCount() != 0)
  			templateId = resultSet.getLong(resultSet.getColumnIndex(DBHelper.COLUMN_TEMPLATE_ID));
  		resultSet.close();
  		return templateId;    	
    }
  	
  	/**
  	 * Sets one column to the same number on every row. The column name is pasted into the SQL, so
  	 * it must be one of the DBHelper column constants.
  	 */
  	public void updateAllTemplates(int value, String column) 
  	{
  		String sql = "UPDATE " + DBHelper.TABLE_TEMPLATES + " SET " + column + " = " + String.valueOf(value);
  		mDatabase.execSQL(sql);
	}
  	
  	/**
  	 * Overwrites every column except _id and timestamp. Unlike createTemplate, value is stored
  	 * exactly as given.
  	 */
  	public int updateTemplate(String name, String description, String color, int completed, int locked, int min, int max, int increment, int value, int start, long index, String icon, long templateId) 
  	{
  		ContentValues values = new ContentValues();
  		values.put(DBHelper.COLUMN_TEMPLATE_NAME, name);
  		values.put(DBHelper.COLUMN_TEMPLATE_DESCRIPTION, description);
  		values.put(DBHelper.COLUMN_TEMPLATE_COLOR, color);
    	values.put(DBHelper.COLUMN_TEMPLATE_COMPLETED, completed);
    	values.put(DBHelper.COLUMN_TEMPLATE_LOCKED, locked);
    	values.put(DBHelper.COLUMN_TEMPLATE_MIN_VALUE, min);
    	values.put(DBHelper.COLUMN_TEMPLATE_MAX_VALUE, max);
    	values.put(DBHelper.COLUMN_TEMPLATE_INCREMENT_VALUE, increment);
    	values.put(DBHelper.COLUMN_TEMPLATE_VALUE, value);
    	values.put(DBHelper.COLUMN_TEMPLATE_START_VALUE, start);
    	values.put(DBHelper.COLUMN_TEMPLATE_INDEX, index);
    	values.put(DBHelper.COLUMN_TEMPLATE_ICON, icon);
    	return mDatabase.update(DBHelper.TABLE_TEMPLATES, values, DBHelper.COLUMN_TEMPLATE_ID + " = ?", new String[] { String.valueOf(templateId) });
	}
  	
  	/**
  	 * Once the timestamp here is above 0, ListTemplatesAdapter shows this value instead of the
  	 * start value.
  	 */
  	public int updateTemplateValue(int value, long timestamp, long templateId)
  	{
  		ContentValues values = new ContentValues();
  		values.put(DBHelper.COLUMN_TEMPLATE_VALUE, value);
  		values.put(DBHelper.COLUMN_TEMPLATE_TIMESTAMP, timestamp);
  		return mDatabase.update(DBHelper.TABLE_TEMPLATES, values, DBHelper.COLUMN_TEMPLATE_ID + " = ?", new String[] { String.valueOf(templateId) });
	}
  				
	/**
	 * Sets any named column on a single row; the int and long overloads build the same SQL, and a
	 * long argument selects the other one.
	 */
	public void updateTemplate(int index, long templateId, String columnTemplateIndex) 
	{
  		String sql = "UPDATE " + DBHelper.TABLE_TEMPLATES + " SET " + columnTemplateIndex + " = " + String.valueOf(index) + " WHERE " + DBHelper.COLUMN_TEMPLATE_ID + " = " + String.valueOf(templateId);
  		mDatabase.execSQL(sql);
	}
	
	/**
	 * Long overload of the single-row column update; the column name is pasted into the SQL
	 * unchecked, as in the int form.
	 */
	public void updateTemplate(long index, long templateId, String columnTemplateIndex) 
	{
  		String sql = "UPDATE " + DBHelper.TABLE_TEMPLATES + " SET " + columnTemplateIndex + " = " + String.valueOf(index) + " WHERE " + DBHelper.COLUMN_TEMPLATE_ID + " = " + String.valueOf(templateId);
  		mDatabase.execSQL(sql);
	}
  	
}
