package timon.common.components.property;

/**
 * A named value, shown on one row of a {@link PropertyTable}.
 */
public class Property {
	private String id;
	private String name;
	private Object value;
	private Class<?> baseClass;
	/**
	 * Every property starts editable; only setEditable(false) makes it read-only.
	 */
	private boolean editable = true;
	
	/**
	 * Create a new editable Property.
	 * @param id the id, by which a renderer or editor can be set for this property in the model
	 * @param name the name, shown in the label column
	 * @param value the value
	 * @param baseClass the class of the value, by which its renderer and editor are chosen
	 */
	public Property(String id, String name, Object value, Class<?> baseClass) {
		this.id = id;
		this.name = name;
		this.value = value;
		// The value is not checked against baseClass; the editor chosen for baseClass decides what
		// gets stored later.
		this.baseClass = baseClass;
	}
	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public Object getValue() {
		return value;
	}
	
	public void setValue(Object value) {
		this.value = value;
	}
	
	public Class<?> getBaseClass() {
		return baseClass;
	}
	
	public boolean isEditable() {
		return editable;
	}
	
	/**
	 * Set whether the value can be edited in the table.
	 * @param editable false to make this property read-only
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}
}
