package timon.common.components.property;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import timon.common.components.property.editor.BooleanPropertyEditor;
import timon.common.components.property.editor.ColorPropertyEditor;
import timon.common.components.property.editor.DefaultPropertyRenderer;
import timon.common.components.property.editor.FloatPropertyEditor;
import timon.common.components.property.editor.IntPropertyEditor;
import timon.common.components.property.editor.StringPropertyEditor;
import timon.common.internal.Icons;

/**
 * A table implementation aimed for displaying {@link Property}s.
 * Displays a model in {@link PropertyTableModel}. Will use {@link DefaultPropertyRenderer}
 * unless a renderer has been registered for the value class of the Property.
 */
public class PropertyTable extends JTable {
	private static final String PREFIX = "components.property.PropertyTable.";
	
	private PropertyTableModel model;
	private TableCellRenderer labelRenderer;
	private TableCellRenderer defaultPropertyRenderer;
	private Map<Class<?>, TableCellRenderer> rendererMap;
	private Map<Class<?>, TableCellEditor> editorMap;
	private LabelIcon labelIcon;
	private Icon collapsedIcon;
	private Icon expandedIcon;

	/**
	 * Creates a new PropertyTable with the specified model. The table will use
	 * a DefaultPropertyRenderer unless an overriding renderer is assigned for the
	 * specific value class by calling {@link #setRenderer(Class, TableCellRenderer)}.
	 * @param model a PropertyTableModel
	 */
	public PropertyTable(PropertyTableModel model) {
		super(model);
		this.model = model;
		
		this.labelRenderer = createLabelRenderer();
		this.defaultPropertyRenderer = createDefaultPropertyRenderer();
		
		this.labelIcon = new LabelIcon();
		this.collapsedIcon = Icons.get(PREFIX + "collapsedIcon");
		this.expandedIcon = Icons.get(PREFIX + "expandedIcon");
		
		this.rendererMap = new HashMap<>();
		this.editorMap = new HashMap<>();
		
		createCellRenderers(rendererMap);
		createCellEditors(editorMap);
		
		setTableHeader(null);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				int row = rowAtPoint(e.getPoint());
				int col = columnAtPoint(e.getPoint());
				
				// Only a click on the label column of a composite with children toggles expansion;
				// a click below the last row gives -1 and is ignored.
				if (row >= 0 && row < model.getRowCount() && col == 0) {
					Property p = model.getProperty(row);
					if (p instanceof CompositeProperty && ((CompositeProperty) p).getChildCount() > 0) {
						// Editing is stopped first, since expanding or collapsing changes the rows
						// and an open editor would be left on the wrong row.
						stopCellEditing();
						model.setExpanded(row, !model.isExpanded(row));
						setRowSelectionInterval(row, row);
					}
				}
			}
		});
	}
	
	protected TableCellRenderer createLabelRenderer() {
		return new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

				JLabel label = component instanceof JLabel ? (JLabel) component : null;
				Property p = model.getProperty(row);
				boolean expanded = model.isExpanded(row);
				
				if (label != null) {
					// The one shared LabelIcon is reset on every call, which is safe because a
					// renderer paints one cell at a time.
					label.setIcon(labelIcon);
					int indent = model.getIndentation(row);
					// Composite rows with children get a grey background unless selected and, in the label
					// column only, the expand or collapse icon.
					if (p instanceof CompositeProperty && ((CompositeProperty) p).getChildCount() > 0) {
						if (!isSelected)
							label.setBackground(new Color(240, 240, 240));
						if (column == 0) {
							label.setIconTextGap(0);
							labelIcon.setIcon(expanded ? getExpandedIcon() : getCollapsedIcon(), indent);
						} else {
							label.setIconTextGap(0);
							labelIcon.setIcon(null, 0);
						}
					} else {
						if (!isSelected)
							label.setBackground(table.getBackground());
						// Leaf rows leave extra gap equal to the collapsed icon's width, so their
						// text lines up with composite rows that show an icon.
						label.setIconTextGap(1 + getCollapsedIcon().getIconWidth());
						labelIcon.setIcon(null, indent);
					}
				}

				return component;
			}
		};
	}
	
	protected TableCellRenderer createDefaultPropertyRenderer() {
		return new DefaultPropertyRenderer();
	}
	
	protected void createCellRenderers(Map<Class<?>, TableCellRenderer> rendererMap) {
		BooleanPropertyEditor booleanRenderer = new BooleanPropertyEditor();
		rendererMap.put(Boolean.class, booleanRenderer);
		
		ColorPropertyEditor colorRenderer = new ColorPropertyEditor();
		rendererMap.put(Color.class, colorRenderer);
	}
	
	protected void createCellEditors(Map<Class<?>, TableCellEditor> editorMap) {
		StringPropertyEditor stringEditor = new StringPropertyEditor(new JTextField());
		editorMap.put(String.class, stringEditor);
		
		IntPropertyEditor intEditor = new IntPropertyEditor(new JTextField());
		editorMap.put(Integer.class, intEditor);
		
		FloatPropertyEditor floatEditor = new FloatPropertyEditor(new JTextField());
		editorMap.put(Float.class, floatEditor);
		
		BooleanPropertyEditor booleanEditor = new BooleanPropertyEditor(new JCheckBox());
		editorMap.put(Boolean.class, booleanEditor);
		
		ColorPropertyEditor colorEditor = new ColorPropertyEditor();
		editorMap.put(Color.class, colorEditor);
	}
	
	public void stopCellEditing() {
		TableCellEditor editor = getCellEditor();
		if (editor != null)
			editor.stopCellEditing();
	}
	
	/**
	 * Get the renderer to be used for the given object. Tries to find a renderer for
	 * the value class of the object, and if none found return the default renderer.
	 * @param row the row in the table
	 * @param col the column in the table
	 * @return a renderer for the object in row, col
	 */
	public TableCellRenderer getCellRenderer(int row, int col) {
		// The label column and composite rows with children always use the label renderer, never a
		// value renderer.
		if (col == 0)
			return labelRenderer;
		
		Property p = model.getProperty(row);
		if (p instanceof CompositeProperty && ((CompositeProperty) p).getChildCount() > 0)
			return labelRenderer;
		
		// First try to find the renderer in the model itself
		TableCellRenderer renderer = model.getRenderer(p.getId());
		
		if (renderer == null) {
			// Then try to find the renderer by the class of property (or any of it's superclasses)
			for (Class<?> c = p.getBaseClass(); c != null && !c.equals(Object.class); c = c.getSuperclass()) {
				renderer = rendererMap.get(c);
				if (renderer != null)
					return renderer;
			}
			
			// Finally just return the default renderer
			renderer = defaultPropertyRenderer;
		}
		
		return renderer;
	}
	
	/**
	 * Get the editor to be used for the given object. Tries to find an editor for
	 * the value class of the object, and if none found returns null.
	 * @param row the row in the table
	 * @param column the column in the table
	 * @return an editor for the object in row, column, or null
	 */
	public TableCellEditor getCellEditor(int row, int column) {
		if (column == 0)
			return null;
		
		Property p = model.getProperty(row);
		// An editor in the model for the property id takes priority; if neither it nor any class
		// in the hierarchy matches, null is returned.
		TableCellEditor editor = model.getEditor(p.getId());
		
		if (editor == null) {
			// Try to find the editor by the class of property (or any of it's superclasses)
			for (Class<?> c = p.getBaseClass(); c != null && !c.equals(Object.class); c = c.getSuperclass()) {
				editor = editorMap.get(c);
				if (editor != null)
					return editor;
			}
		}
		
		return editor;
	}
	
	/**
	 * Get whether the specified cell is editable. A cell is editable only if it's not in
	 * the first column and the Property is editable.
	 * @param row the row in the table
	 * @param column the column in the table
	 * @return true if the object is editable, false otherwise
	 */
	public boolean isCellEditable(int row, int column) {
		// The label column is never editable, whatever the property says.
		if (column == 0)
			return false;
		
		Property p = model.getProperty(row);
		return p.isEditable();
	}
	
	public Icon getExpandedIcon() {
		return expandedIcon;
	}
	
	public Icon getCollapsedIcon() {
		return collapsedIcon;
	}
	
	public void setExpandedIcon(Icon expandedIcon) {
		this.expandedIcon = expandedIcon;
	}
	
	public void setCollapsedIcon(Icon collapsedIcon) {
		this.collapsedIcon = collapsedIcon;
	}
	
	/**
	 * A mapping for the same class replaces the previous one, including the built-in Boolean and
	 * Color renderers.
	 */
	public void setRenderer(Class<?> baseClass, TableCellRenderer renderer) {
		rendererMap.put(baseClass, renderer);
	}
	
	/**
	 * Icon that combines the indentation with an optional expand or collapse icon drawn to the
	 * right of it.
	 */
	private class LabelIcon implements Icon {
		private Icon icon;
		private int indent;

		public int getIconHeight() {
			return icon != null ? icon.getIconHeight() : 0;
		}
		
		public int getIconWidth() {
			// Each indentation level adds 8 pixels; depth 2 with a 9-pixel icon gives 2 * 8 + 9 =
			// 25.
			return indent * 8 + (icon != null ? icon.getIconWidth() : 0);
		}

		public void setIcon(Icon icon, int indent) {
			this.icon = icon;
			this.indent = indent;
		}
		
		public void paintIcon(Component c, Graphics g, int x, int y) {
			if (icon != null) {
				int w = getIconWidth();
				// The inner icon is painted at the right edge of the indented area, after the
				// indentation.
				icon.paintIcon(c, g, x + w-icon.getIconWidth(), y);
			}
		}
	}
}
