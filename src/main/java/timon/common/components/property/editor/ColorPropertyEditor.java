package timon.common.components.property.editor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Editor and renderer for a Color value. As a renderer it shows the colour; as an editor
 * the user picks a colour with a {@link JColorChooser}.
 */
public class ColorPropertyEditor extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {
	private JLabel label = new JLabel();
	private JButton button = new JButton();
	private Color color;
	
	/**
	 * Create a new ColorPropertyEditor.
	 */
	public ColorPropertyEditor() {
		// A JLabel is transparent by default and would not paint the background colour.
		label.setOpaque(true);
		button.setBorderPainted(false);
		button.addActionListener(e -> {
			// The dialog is modal; it opens on the current colour and returns null when closed
			// without a choice.
			Color chosen = JColorChooser.showDialog(button, "Pick a colour", color);
			if (chosen != null) {
				// Stored before stopCellEditing, because stopping makes the table read
				// getCellEditorValue.
				color = chosen;
				stopCellEditing();
			} else
				cancelCellEditing();
		});
	}
	
	/**
	 * Get a label filled with the colour in value.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// value must be a Color or null; anything else throws ClassCastException.
		label.setBackground((Color) value);
		return label;
	}
	
	/**
	 * Get a button filled with the colour in value, which opens the colour chooser.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		color = (Color) value;
		button.setBackground(color);
		return button;
	}
	
	public Object getCellEditorValue() {
		return color;
	}
}
