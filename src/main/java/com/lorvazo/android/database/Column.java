/*
 * Plain holder for one column definition or one initial-row value. Each field is set and read
 * through its own accessor pair, with no checks, conversion or shared state between fields.
 * Nothing here validates combinations such as primary with notNull, so whatever reads the schema
 * has to apply such rules itself.
 */
package com.lorvazo.android.database;

/**
 * A column of a table in dbSchema.xml, or a value of an initial row.
 */
public class Column {

	private String name;
	private String type;
	private int version;
	private boolean primary;
	private boolean unique;
	private boolean notNull;
	private String defaultValue;
	private Object value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public boolean isPrimary() {
		return primary;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public boolean isNotNull() {
		return notNull;
	}

	public void setNotNull(boolean notNull) {
		this.notNull = notNull;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * getValue is declared as Object, yet the only setter stores a String, so this class only ever
	 * hands back a String or null.
	 */
	public Object getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
