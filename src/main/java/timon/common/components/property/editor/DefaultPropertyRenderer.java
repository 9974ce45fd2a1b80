package timon.common.components.property.editor;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer that shows the value of a property as text.
 */
public class DefaultPropertyRenderer extends DefaultTableCellRenderer {
}
