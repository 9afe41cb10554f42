package com.rsa.ucm.ssointegration.data;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 *
 * This class holds information about a specific attribute
 *
 */
public class UCMAttribute {

    /**
     * Name, type and values are independent; the constructors without a type leave it at 0.
     */
    private String name;
    private Object[] values;
    private int type;

    public UCMAttribute() {

    }

    /**
     *
     * @param name the name of the attribute
     */
    public UCMAttribute(String name) {
        this.name = name;
    }

    public UCMAttribute(String name, int type, Object[] values) {
        this.name = name;
        this.type = type;
        this.values = values;
    }

    public UCMAttribute(String name, int type, Object value) {
        this.name = name;
        this.type = type;
        this.values = new Object[] {value};
    }

    public UCMAttribute(String name, Object[] values) {
        this.name = name;
        this.values = values;
    }

    public UCMAttribute(String name, Object value) {
        this.name = name;
        this.values = new Object[] {value};
    }

    /**
     * Gets the name of the attribute
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the attribute
     *
     * @param name the name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the values of the attribute
     *
     * @return the values associated with this attribute
     */
    public Object[] getValues() {
        return values;
    }

    /**
     * Sets the values of the attribute
     *
     * @param values the values associated with this attribute
     */
    public void setValues(Object[] values) {
        this.values = values;
    }
    
    public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Returns the first value, or null when no values array is set.
	 */
	public Object getValue() {
		return (null != values) ? values[0] : null;
	}

	public void setValue(Object value) {
		this.values = new Object[] {value};
	}

	@Override
	public String toString() {
		return "Attribute{" + "name='" + name + '\'' + ", values=" + UCMAttribute.arrayToString(values) + '}';
	}

	/**
	 * Renders values sorted by their string form with duplicates dropped, each prefixed by a
	 * space, with null entries shown as "null". For {"b", "a", "b", null} this gives " a b null".
	 * A null array gives "".
	 */
	private static String arrayToString(final Object[] array) {
		SortedSet set = new TreeSet();
		for (int i = 0; null != array && (i < array.length); i++) {
			set.add(null != array[i] ? array[i].toString() : "null");
		}

		StringBuffer buf = new StringBuffer();
		Iterator elements = set.iterator();
		while (elements.hasNext()) {
			buf.append(" ").append(elements.next());
		}

		return buf.toString();
	}

}
