package timon.common.components.property.editor;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Editor for a String value in a text field. Subclasses turn the text into a value of
 * another class by overriding {@link #parse(String)}.
 */
public class StringPropertyEditor extends DefaultCellEditor {
	/**
	 * Set only by a successful stopCellEditing; until then getCellEditorValue returns the last
	 * parsed value or null.
	 */
	private Object value;
	
	/**
	 * Create a new StringPropertyEditor.
	 * @param textField the text field to edit in
	 */
	public StringPropertyEditor(JTextField textField) {
		super(textField);
	}
	
	/**
	 * Turn the edited text into the value.
	 * @param text the text in the text field
	 * @return the value
	 * @throws NumberFormatException if the text is not a valid value
	 */
	protected Object parse(String text) {
		return text;
	}
	
	/**
	 * Stop editing if the text is a valid value; otherwise the editor stays open.
	 * @return true if editing was stopped
	 */
	@Override
	public boolean stopCellEditing() {
		try {
			value = parse((String) super.getCellEditorValue());
		} catch (NumberFormatException e) {
			// Only NumberFormatException is caught; other exceptions from parse propagate.
			return false;
		}
		// Parsed first, because super.stopCellEditing makes the table read getCellEditorValue.
		return super.stopCellEditing();
	}
	
	@Override
	public Object getCellEditorValue() {
		return value;
	}
}
