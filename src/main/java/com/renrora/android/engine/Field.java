/*
 * Data holder for one labelled row, with an icon resource, numeric id, code and display value.
 * Each constructor fills only some fields and leaves the rest null or zero. Ordering uses the code
 * alone.
 */
package com.renrora.android.engine;

public class Field implements Comparable<Field> {

	public int icon;
	public String label;
	public int id;
	public String code;
	public String value;

	public Field() {
	}

	public Field(String label) {
		this.label = label;
	}

	public Field(String label, String value) {
		this.label = label;
		this.value = value;
	}

	public Field(int icon, String label, int id) {
		this.icon = icon;
		this.label = label;
		this.id = id;
	}

	public Field(int icon, String label, int id, String code) {
		this.icon = icon;
		this.label = label;
		this.id = id;
		this.code = code;
	}

	public Field(String label, String value, int icon) {
		this(label, value);
		this.icon = icon;
	}

	@Override
	public int compareTo(Field another) {
		if (another != null && code != null && another.code != null) {
			return code.compareTo(another.code);
		} else {
			return 0;
		}
	}

}
