package timon.common.components.property.editor;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Editor and renderer for a Boolean value, shown as a check box.
 */
public class BooleanPropertyEditor extends DefaultCellEditor implements TableCellRenderer {
	/**
	 * Create a new BooleanPropertyEditor with a check box of its own, to be used as a renderer.
	 */
	public BooleanPropertyEditor() {
		// Renderer and editor share this one check box, so each render call resets its state.
		this(new JCheckBox());
	}
	
	/**
	 * Create a new BooleanPropertyEditor.
	 * @param checkBox the check box to edit in
	 */
	public BooleanPropertyEditor(JCheckBox checkBox) {
		super(checkBox);
	}
	
	/**
	 * Get the check box, showing whether value is true.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JCheckBox checkBox = (JCheckBox) getComponent();
		// Null or any non-Boolean value shows unticked.
		checkBox.setSelected(Boolean.TRUE.equals(value));
		// The check box paints its own background, so it follows the row selection here.
		checkBox.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		return checkBox;
	}
}
