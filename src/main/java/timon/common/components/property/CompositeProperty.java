package timon.common.components.property;

import java.util.ArrayList;
import java.util.List;

/**
 * A Property that holds child properties, which a {@link PropertyTable} shows below it
 * while it is expanded. A composite with no children shows as a plain row.
 */
public class CompositeProperty extends Property {
	private List<Property> children = new ArrayList<>();
	
	/**
	 * Create a new CompositeProperty with no value and no children.
	 * @param id the id
	 * @param name the name, shown in the label column
	 */
	public CompositeProperty(String id, String name) {
		super(id, name, null, Object.class);
	}
	
	/**
	 * Add a child property, which may be a composite itself.
	 * @param child the property to add
	 */
	public void add(Property child) {
		// A composite must not contain itself at any depth, or expanding it makes the model's row
		// building recurse without end.
		children.add(child);
	}
	
	public int getChildCount() {
		return children.size();
	}
	
	public Property getChild(int index) {
		// An index outside 0 to getChildCount() - 1 throws IndexOutOfBoundsException.
		return children.get(index);
	}
}
