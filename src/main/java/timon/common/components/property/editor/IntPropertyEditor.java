package timon.common.components.property.editor;

import javax.swing.JTextField;

/**
 * Editor for an Integer value in a text field. Text that isn't such a number keeps the editor open.
 */
public class IntPropertyEditor extends StringPropertyEditor {
	/**
	 * Create a new IntPropertyEditor.
	 * @param textField the text field to edit in
	 */
	public IntPropertyEditor(JTextField textField) {
		super(textField);
	}
	
	@Override
	protected Object parse(String text) {
		// " 42 " gives 42; decimals, letters and numbers beyond int range throw
		// NumberFormatException.
		return Integer.valueOf(text.trim());
	}
}
