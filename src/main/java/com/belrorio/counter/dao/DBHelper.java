/*
 * Defines the schema of the single templates table and the column names that TemplateDAO uses, and
 * opens the "counter" database through SQLiteOpenHelper. onCreate builds the table when the
 * database file is first created. onUpgrade only logs, so raising the version changes no schema.
 * checkDbIsValid is a standalone static test that a given database file has exactly the expected
 * columns, no more and no fewer.
 */
package com.belrorio.counter.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belrorio.counter.model.Table;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper 
{
	public static final String TAG = "DBHelper";
	
	/**
	 * Raising this number makes onUpgrade run, and it only writes a log line.
	 */
	private static final int DATABASE_VERSION = 1;
	
	private Context mContext;

	public DBHelper(Context context) 
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}	

	/**
	 * Only the factory argument is passed through; the name and version arguments are ignored in
	 * favour of DATABASE_NAME and DATABASE_VERSION.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) 
	{
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
		mContext = context;
	}
	
	public static final String DATABASE_NAME = "counter";

	//TABLE TEMPLATE		
	public static final String TABLE_TEMPLATES = "templates";
	
	public static final String COLUMN_TEMPLATE_ID = "_id";
	public static final String COLUMN_TEMPLATE_NAME = "name";
	public static final String COLUMN_TEMPLATE_DESCRIPTION = "description";
	public static final String COLUMN_TEMPLATE_COLOR = "color";
	public static final String COLUMN_TEMPLATE_COMPLETED = "completed";
	public static final String COLUMN_TEMPLATE_LOCKED = "locked";
	public static final String COLUMN_TEMPLATE_MIN_VALUE = "min_value";
	public static final String COLUMN_TEMPLATE_MAX_VALUE = "max_value";
	public static final String COLUMN_TEMPLATE_INCREMENT_VALUE = "increment_value";
	public static final String COLUMN_TEMPLATE_VALUE = "value";
	public static final String COLUMN_TEMPLATE_START_VALUE = "start_value";
	public static final String COLUMN_TEMPLATE_TIMESTAMP = "timestamp";
	public static final String COLUMN_TEMPLATE_INDEX = "position";
	public static final String COLUMN_TEMPLATE_ICON = "icon";
	
	/**
	 * The position column is the only nullable one. AUTOINCREMENT keeps ids from being reused
	 * after rows are deleted.
	 */
	private static final String SQL_CREATE_TABLE_TEMPLATES = "CREATE TABLE "
			+ TABLE_TEMPLATES 
			+ "(" 
			+ COLUMN_TEMPLATE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_TEMPLATE_NAME + " TEXT NOT NULL, "
			+ COLUMN_TEMPLATE_DESCRIPTION + " TEXT NOT NULL, "
			+ COLUMN_TEMPLATE_COLOR + " TEXT NOT NULL, "
			+ COLUMN_TEMPLATE_COMPLETED + " INTEGER NOT NULL DEFAULT 0, "
			+ COLUMN_TEMPLATE_LOCKED	+ " INTEGER NOT NULL DEFAULT 0, "
			+ COLUMN_TEMPLATE_MIN_VALUE + " INTEGER NOT NULL DEFAULT 0, "
			+ COLUMN_TEMPLATE_MAX_VALUE + " INTEGER NOT NULL DEFAULT 0, "
			+ COLUMN_TEMPLATE_INCREMENT_VALUE + " INTEGER NOT NULL DEFAULT 1, "
			+ COLUMN_TEMPLATE_VALUE + " INTEGER NOT NULL DEFAULT 0, "
			+ COLUMN_TEMPLATE_START_VALUE + " INTEGER NOT NULL DEFAULT 0, "
			+ COLUMN_TEMPLATE_TIMESTAMP + " INTEGER NOT NULL DEFAULT 0, "
			+ COLUMN_TEMPLATE_INDEX + " INTEGER DEFAULT 0, "
			+ COLUMN_TEMPLATE_ICON + " TEXT NOT NULL "
			+ ");";
	
	/**
	 * Opens the file read-only and, for each table, first requires every expected column
	 * (getColumnIndexOrThrow throws IllegalArgumentException, which returns false), then rejects
	 * any column not in the expected list. For example, a file whose templates table has an extra
	 * "notes" column returns false. Any exception gives false, and the finally block closes the
	 * cursor and database even on an early return.
	 */
	public static boolean checkDbIsValid(File file)
	{
		SQLiteDatabase checkDB = null;
		Cursor c = null;
		try 
		{
			List<Table> tables = new ArrayList<Table>();
			tables.add(new Table(TABLE_TEMPLATES, TemplateDAO.mAllColumns));		
			checkDB = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		    for (Table table : tables)
		    {
		    	// This is SELECT DISTINCT * on the table; only the resulting column names are used
		    	// and no rows are read.
		    	c = checkDB.query(true, table.getName(), null,null,null,null,null,null,null);	    	
		    	/*
		    	If any of the columns used in the SELECT statement does not exists then a IllegalArgumentException will be thrown.
		    	Unfortunately that could also happen if you mistype a column name, so be sure that if that happens during development that you
		    	investigate the real cause. 
		    	*/
		    	String[] columnNames = table.getColumns();
		    	for (String cName : columnNames)
		    	{
		    		c.getColumnIndexOrThrow(cName);
		    	}	    	
		    	for (String cName : c.getColumnNames())
		    	{
		    		if (!Arrays.asList(table.getColumns()).contains(cName))
		    			return false;
		    	}
		    	c.close();
		    }
		}
		catch (IllegalArgumentException e) 
		{
		    e.printStackTrace();
		    return false;
		}
		catch (SQLiteException e) 
		{
		    e.printStackTrace();
		    return false;  
		}
		catch (Exception e) 
		{
		    e.printStackTrace();
		    return false;
		}
		finally
		{
			if (c != null)
				c.close();
			if (checkDB != null)
				checkDB.close();
		}
		return true;
	}

	@Override
	public void onConfigure(SQLiteDatabase db) 
	{
		super.onConfigure(db);
		// Turning off write-ahead logging keeps the database in rollback-journal mode, so its
		// content lives in the main file rather than alongside a -wal file.
		db.disableWriteAheadLogging();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// Runs only when the database file does not exist yet.
		db.execSQL(SQL_CREATE_TABLE_TEMPLATES);		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.w(TAG, "Upgrading the database from version "+ oldVersion + " to "+ newVersion);
	}
}
