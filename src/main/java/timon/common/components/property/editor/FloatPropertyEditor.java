package timon.common.components.property.editor;

import javax.swing.JTextField;

/**
 * Editor for a Float value in a text field. Text that isn't such a number keeps the editor open.
 */
public class FloatPropertyEditor extends StringPropertyEditor {
	/**
	 * Create a new FloatPropertyEditor.
	 * @param textField the text field to edit in
	 */
	public FloatPropertyEditor(JTextField textField) {
		super(textField);
	}
	
	@Override
	protected Object parse(String text) {
		// " 2.5 " gives 2.5f; bad text throws NumberFormatException, which keeps the editor open.
		return Float.valueOf(text.trim());
	}
}
