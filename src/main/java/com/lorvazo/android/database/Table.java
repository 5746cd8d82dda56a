/*
 * Describes one table, its name, version, ordered column definitions and seed rows, and turns them
 * into SQLite statements. createSQL builds a CREATE TABLE from columns up to a given version,
 * createColumnSQL renders one column with its constraints, updateTableSQL pairs a DROP with a
 * CREATE at the table's own version, and updateSQL produces one ALTER TABLE ADD COLUMN per column
 * introduced exactly at a target version.
 */
package com.lorvazo.android.database;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Table {
	private String name;
	private int version;
	private List<Column> columns = new ArrayList<Column>();
	/**
	 * Each inner list is one row of name/value columns; getInitialValues hands out this list
	 * itself, not a copy.
	 */
	private List<List<Column>> initialValues = new ArrayList<List<Column>>();
	
	public List<List<Column>> getInitialValues(){
		return this.initialValues;
	}
	
	public void addInitialData(List<Column> row) {
		this.initialValues.add(row);
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void addColumn(Column column) {
		this.columns.add(column);
	}
	public void removeColumn(Column column) {
		this.columns.remove(column);
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
	
	private List<Column> getUpdateColumn(int oldVersion,int newVersion){
		List<Column> updateColumns = new ArrayList<Column>();
		Log.d("db", "in getUpdateColumn");
		for(int i =0;i<columns.size();i++){
			Column c = columns.get(i);
			int version = c.getVersion();
			// Example: oldVersion 1, newVersion 3 picks a column of version 3 but skips columns of
			// version 2 or 1.
			if(version > oldVersion && version ==newVersion){
				Log.d("db", "version is "+version+"oldversion is : "+oldVersion+"newVersion is "+newVersion);
				updateColumns.add(c);
				Log.d("db", "add Column"+c.getName());
			}
				
		}
		return updateColumns;
	}
	public String[] updateSQL(int oldVersion,int newVersion){
			List<Column> updateColumns = getUpdateColumn(oldVersion, newVersion);
			String[] sqls = new String[updateColumns.size()];
			for(int i = 0;i<sqls.length;i++){
				Column c = updateColumns.get(i);
				StringBuffer sql = new StringBuffer("ALTER TABLE "+this.name+" add column ").append(this.createColumnSQL(c));
				Log.d("db", "ALTER TABLE "+this.name+" add column "+this.createColumnSQL(c));
				sqls[i] =sql.toString();
			}
			return sqls;
	}
	
	public String[] updateTableSQL(){
		String[] sqls = new String[2];
		// Existing rows are lost, and the recreated table leaves out any column whose version is
		// above the table's version.
		sqls[0]="DROP TABLE IF EXISTS "+this.name;
		sqls[1]=this.createSQL(this.version);
		Log.d("db",sqls[1]);
		return sqls;
	}
	
	public String createSQL(int version) {
		StringBuffer sql = new StringBuffer("CREATE TABLE ").append(this.name).append(" (");
		
		// separator only between columns that are actually included
		boolean first = true;
		for(int i = 0;i < this.columns.size(); i++) {
			Column column = this.columns.get(i);
			// Example: columns a (version 1), b (version 3), c (version 2) with version 2 give the
			// list a,c, with b skipped and no stray comma.
			if (column.getVersion()<=version) {
				if(!first)
					sql.append(",");
				sql.append(this.createColumnSQL(column));
				first = false;
			}
		}
		sql.append(" );");
		return sql.toString();
	}
	
	private String createColumnSQL(Column column){
		StringBuffer sql = new StringBuffer();

		sql.append(column.getName()).append(" ").append(column.getType());
		// Output order is name, type, PRIMARY KEY AUTOINCREMENT, UNIQUE, NOT NULL, then default;
		// the default text goes in as written, so a string default needs its own quotes.
		if(column.isPrimary())
		  sql.append(" PRIMARY KEY AUTOINCREMENT");
		
		if(column.isUnique())
			sql.append(" UNIQUE");
		
		if(column.isNotNull())
			sql.append(" NOT NULL");
		if(column.getDefaultValue() != null)
			sql.append(" default ").append(column.getDefaultValue());
		
		return sql.toString();
	}
}
