package timon.common.components.property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The model of a {@link PropertyTable}. Its rows are the visible properties: the top-level
 * properties in order, each expanded composite followed by its children, the same way down.
 * Column 0 holds the names, column 1 the values.
 */
public class PropertyTableModel extends AbstractTableModel {
	private List<Property> properties = new ArrayList<>();
	/**
	 * rows and indentations are parallel lists, rebuilt together, so index i of both describes
	 * table row i.
	 */
	private List<Property> rows = new ArrayList<>();
	private List<Integer> indentations = new ArrayList<>();
	/**
	 * Holds Property objects, not row numbers, so the state survives rebuilds; a collapsed parent
	 * keeps its expanded children, which show again when it reopens.
	 */
	private Set<Property> expanded = new HashSet<>();
	private Map<String, TableCellRenderer> rendererMap = new HashMap<>();
	private Map<String, TableCellEditor> editorMap = new HashMap<>();
	
	/**
	 * Add a top-level property after the ones already added.
	 * @param p the property to add
	 */
	public void add(Property p) {
		properties.add(p);
		// Every add rebuilds all rows.
		updateRows();
	}
	
	public int getRowCount() {
		return rows.size();
	}
	
	public int getColumnCount() {
		return 2;
	}
	
	/**
	 * Get the name of the property in column 0 and its value in column 1.
	 * @param row the row
	 * @param column the column
	 * @return the name or the value
	 */
	public Object getValueAt(int row, int column) {
		Property p = getProperty(row);
		return column == 0 ? p.getName() : p.getValue();
	}
	
	/**
	 * Set the value of the property on a row, when the column is 1.
	 * @param value the new value
	 * @param row the row
	 * @param column the column
	 */
	public void setValueAt(Object value, int row, int column) {
		// Column 0, the names, never takes a value.
		if (column == 1) {
			getProperty(row).setValue(value);
			fireTableCellUpdated(row, column);
		}
	}
	
	public Property getProperty(int row) {
		return rows.get(row);
	}
	
	public boolean isExpanded(int row) {
		return expanded.contains(getProperty(row));
	}
	
	/**
	 * Expand or collapse the property on a row. The rows change at once.
	 * @param row the row
	 * @param expanded true to show the children of the property, false to hide them
	 */
	public void setExpanded(int row, boolean expanded) {
		// A non-composite can enter the set but adds no rows.
		if (expanded)
			this.expanded.add(getProperty(row));
		else
			this.expanded.remove(getProperty(row));
		// Rows below this one shift, so row numbers held from before this call are stale.
		updateRows();
	}
	
	/**
	 * Get the nesting depth of the property on a row, 0 for a top-level property.
	 * @param row the row
	 * @return the depth
	 */
	public int getIndentation(int row) {
		return indentations.get(row);
	}
	
	/**
	 * Get the renderer set for a property id.
	 * @param id the property id
	 * @return the renderer, or null if none is set
	 */
	public TableCellRenderer getRenderer(String id) {
		return rendererMap.get(id);
	}
	
	/**
	 * Set the renderer for a property id, used before the renderer of its value class.
	 * @param id the property id
	 * @param renderer the renderer
	 */
	public void setRenderer(String id, TableCellRenderer renderer) {
		rendererMap.put(id, renderer);
	}
	
	/**
	 * Get the editor set for a property id.
	 * @param id the property id
	 * @return the editor, or null if none is set
	 */
	public TableCellEditor getEditor(String id) {
		return editorMap.get(id);
	}
	
	/**
	 * Set the editor for a property id, used before the editor of its value class.
	 * @param id the property id
	 * @param editor the editor
	 */
	public void setEditor(String id, TableCellEditor editor) {
		editorMap.put(id, editor);
	}
	
	private void updateRows() {
		rows.clear();
		indentations.clear();
		for (Property p : properties)
			addRows(p, 0);
		fireTableDataChanged();
	}
	
	/**
	 * Pre-order walk: a property, then the rows of each child one level deeper. With Size and
	 * Border expanded: Size 0, Width 1, Border 1, Width 2.
	 */
	private void addRows(Property p, int indentation) {
		rows.add(p);
		indentations.add(indentation);
		if (p instanceof CompositeProperty && expanded.contains(p)) {
			CompositeProperty cp = (CompositeProperty) p;
			for (int i = 0; i < cp.getChildCount(); i++)
				addRows(cp.getChild(i), indentation + 1);
		}
	}
}
