/*
 * Tests PropertyTable and PropertyTableModel against an eight-row model built fresh for each test.
 * The tests check how expanding composites flattens nested properties into indented rows. They
 * also check how renderers and editors are chosen, first by property id and then by value class.
 * Further tests cover how text and number editors parse typed text, and how a colour picked in a
 * modal JColorChooser reaches the property. Mouse presses are sent to the table directly, so only
 * the colour test needs a real dialog on screen.
 */
package timon.common.components.property;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultCellEditor;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import timon.common.components.property.editor.BooleanPropertyEditor;
import timon.common.components.property.editor.ColorPropertyEditor;
import timon.common.components.property.editor.DefaultPropertyRenderer;
import timon.common.components.property.editor.FloatPropertyEditor;
import timon.common.components.property.editor.IntPropertyEditor;
import timon.common.components.property.editor.StringPropertyEditor;

class PropertyTableTest {
	/**
	 * JUnit creates a new test instance per test, so each test starts with every composite
	 * collapsed and eight rows.
	 */
	private PropertyTableModel model = new PropertyTableModel();
	/**
	 * These properties are kept as fields so tests can read their values after an edit goes
	 * through the table.
	 */
	private Property count = new Property("count", "Count", 3, Integer.class);
	private Property scale = new Property("scale", "Scale", 1.5f, Float.class);
	private Property color = new Property("color", "Color", Color.RED, Color.class);
	private PropertyTable table;
	
	/**
	 * Rows: 0 Text, 1 Count, 2 Scale, 3 Flag, 4 Color, 5 Version (read-only), 6 Size, a composite
	 * of Width and Border (a composite of Width), and 7 Empty, a composite with no children.
	 */
	@BeforeEach
	void setUp() {
		model.add(new Property("text", "Text", "hello", String.class));
		model.add(count);
		model.add(scale);
		model.add(new Property("flag", "Flag", true, Boolean.class));
		model.add(color);
		Property version = new Property("version", "Version", "1.0", String.class);
		version.setEditable(false);
		model.add(version);
		CompositeProperty size = new CompositeProperty("size", "Size");
		size.add(new Property("size.width", "Width", 640, Integer.class));
		CompositeProperty border = new CompositeProperty("size.border", "Border");
		border.add(new Property("size.border.width", "Width", 2, Integer.class));
		size.add(border);
		model.add(size);
		model.add(new CompositeProperty("empty", "Empty"));
		
		table = new PropertyTable(model);
		// Giving the table a size and laying it out sets the column widths, so getCellRect returns
		// real bounds without the table being in a window.
		table.setSize(400, 400);
		table.doLayout();
	}
	
	private void press(int row, int column) {
		Rectangle r = table.getCellRect(row, column, false);
		// The press lands 2 px inside the cell's top-left corner and goes straight to the table's
		// mouse listeners.
		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
	}
	
	private int labelIconWidth(int row) {
		// The icon on the name cell carries the indentation, so its width measures how deep a row
		// is drawn.
		return ((JLabel) table.prepareRenderer(table.getCellRenderer(row, 0), row, 0)).getIcon().getIconWidth();
	}
	
	@Test
	void showsNamesIndentedAndValuesWithTheirRenderers() {
		// Expanding Size inserts Width at 7 and Border at 8; expanding Border then inserts its
		// Width at 9, pushing Empty to 10, so 8 + 2 + 1 = 11 rows.
		model.setExpanded(6, true);
		model.setExpanded(8, true);
		assertEquals(11, table.getRowCount());
		assertEquals("Border", table.getValueAt(8, 0));
		assertEquals(List.of(0, 1, 1, 2, 0), List.of(model.getIndentation(6), model.getIndentation(7),
				model.getIndentation(8), model.getIndentation(9), model.getIndentation(10)));
		// Row 9 is a leaf at depth 2, and its expected width of 16 allows 8 px per level.
		assertEquals(2 * 8, labelIconWidth(9));
		// Row 8 is an expanded composite at depth 1, and its expected width of 17 is one 8 px
		// level plus 9 for the expand icon.
		assertEquals(8 + 9, labelIconWidth(8));
		table.setRowSelectionInterval(6, 6);
		assertEquals(table.getSelectionBackground(), table.prepareRenderer(table.getCellRenderer(6, 0), 6, 0).getBackground());
		
		// The value cell of a composite with children uses the same renderer as the name column.
		assertSame(table.getCellRenderer(0, 0), table.getCellRenderer(6, 1));
		assertInstanceOf(BooleanPropertyEditor.class, table.getCellRenderer(3, 1));
		assertInstanceOf(ColorPropertyEditor.class, table.getCellRenderer(4, 1));
		assertInstanceOf(DefaultPropertyRenderer.class, table.getCellRenderer(1, 1));
		// Row 10 is Empty, a composite with no children, so it renders like a plain value.
		assertInstanceOf(DefaultPropertyRenderer.class, table.getCellRenderer(10, 1));
		
		TableCellRenderer byId = new DefaultTableCellRenderer();
		model.setRenderer("flag", byId);
		// A renderer set for an id wins over the Boolean class renderer.
		assertSame(byId, table.getCellRenderer(3, 1));
		TableCellRenderer byClass = new DefaultTableCellRenderer();
		table.setRenderer(Color.class, byClass);
		assertSame(byClass, table.getCellRenderer(4, 1));
	}
	
	@Test
	void pressOnACompositeNameExpandsAndCollapses() {
		// A press on a value cell, on a plain row's name, or on a childless composite changes
		// nothing, so the table still has 8 rows.
		press(6, 1);
		press(0, 0);
		press(7, 0);
		assertEquals(8, table.getRowCount());
		press(6, 0);
		assertEquals(10, table.getRowCount());
		press(8, 0);
		assertEquals(11, table.getRowCount());
		assertEquals("size.border.width", model.getProperty(9).getId());
		// Collapsing Size hides Border's rows too, because rows are rebuilt from the top down, and
		// Empty returns to row 7.
		press(6, 0);
		assertEquals(8, table.getRowCount());
		assertEquals("empty", model.getProperty(7).getId());
	}
	
	@Test
	void choosesEditorsByIdThenClass() {
		assertInstanceOf(StringPropertyEditor.class, table.getCellEditor(0, 1));
		assertInstanceOf(IntPropertyEditor.class, table.getCellEditor(1, 1));
		assertInstanceOf(FloatPropertyEditor.class, table.getCellEditor(2, 1));
		assertInstanceOf(BooleanPropertyEditor.class, table.getCellEditor(3, 1));
		assertInstanceOf(ColorPropertyEditor.class, table.getCellEditor(4, 1));
		// The name column is never editable, and row 5 is the read-only Version.
		assertFalse(table.isCellEditable(0, 0));
		assertFalse(table.isCellEditable(5, 1));
		
		TableCellEditor byId = new DefaultCellEditor(new JTextField());
		// An editor set for an id wins over the Integer class editor.
		model.setEditor("count", byId);
		assertSame(byId, table.getCellEditor(1, 1));
	}
	
	private boolean type(int row, String text) {
		table.editCellAt(row, 1);
		((JTextField) table.getEditorComponent()).setText(text);
		// A false result means parse threw NumberFormatException and the editor stayed open.
		return table.getCellEditor().stopCellEditing();
	}
	
	@Test
	void numbersTypedIntoTheirEditorsAreParsed() {
		assertTrue(type(1, "42"));
		assertEquals(42, count.getValue());
		// "abc" fails Integer parsing, so the value keeps 42 and editing goes on.
		assertFalse(type(1, "abc"));
		assertTrue(table.isEditing());
		assertEquals(42, count.getValue());
		// The open edit must be cancelled first, or the next editCellAt would try to stop it, fail
		// and not start.
		table.getCellEditor().cancelCellEditing();
		assertTrue(type(2, "2.5"));
		assertEquals(2.5f, scale.getValue());
	}
	
	/**
	 * Collects every descendant depth-first into the list it is given.
	 */
	private static List<Component> components(Container c, List<Component> all) {
		for (Component child : c.getComponents()) {
			all.add(child);
			if (child instanceof Container)
				components((Container) child, all);
		}
		return all;
	}
	
	@Test
	void aColourPickedInTheChooserBecomesTheValue() throws Exception {
		// Editing starts on the event thread and finishes before the editor component is read.
		SwingUtilities.invokeAndWait(() -> table.editCellAt(4, 1));
		// The click opens a modal chooser that blocks its event-thread call until closed, so it is
		// queued with invokeLater and the test thread goes on.
		SwingUtilities.invokeLater(((AbstractButton) table.getEditorComponent())::doClick);
		List<Component> dialog = new ArrayList<>();
		// Polls every 50 ms, up to 5 s, until some showing window has components, which can only
		// be the chooser dialog.
		for (int i = 0; i < 100 && dialog.isEmpty(); i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w.isShowing())
					components(w, dialog);
		}
		for (Component c : dialog)
			if (c instanceof JColorChooser)
				SwingUtilities.invokeAndWait(() -> ((JColorChooser) c).setColor(Color.BLUE));
		// The OK button is found by the look-and-feel's own label, so the match works in any
		// locale.
		for (Component c : dialog)
			if (c instanceof AbstractButton && UIManager.getString("ColorChooser.okText").equals(((AbstractButton) c).getText()))
				SwingUtilities.invokeAndWait(((AbstractButton) c)::doClick);
		// The empty task runs after the queued events, so the editor has stopped before the
		// checks.
		SwingUtilities.invokeAndWait(() -> {});
		assertFalse(table.isEditing());
		assertEquals(Color.BLUE, color.getValue());
	}
}
