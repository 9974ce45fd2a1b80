/*
 * Builds a PropertyTableModel on the Swing event thread with one top-level property per value
 * class (String, Integer, Float, Boolean, Color), a read-only String, and a Size composite that
 * nests a Border composite. It then shows the model in a PropertyTable inside a scrolling frame.
 * Composites start collapsed because the model's expanded set starts empty, so only the top-level
 * rows show at first.
 */
package example;

import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import timon.common.components.property.CompositeProperty;
import timon.common.components.property.Property;
import timon.common.components.property.PropertyTable;
import timon.common.components.property.PropertyTableModel;

/**
 * Opens a frame with a PropertyTable. Click the name of a grey row to expand or collapse it.
 */
public class PropertyTableExample {
	public static void main(String[] args) {
		// Swing components are built and shown on the event dispatch thread, as Swing requires.
		SwingUtilities.invokeLater(() -> {
			PropertyTableModel model = new PropertyTableModel();
			model.add(new Property("title", "Title", "Example", String.class));
			model.add(new Property("count", "Count", 3, Integer.class));
			model.add(new Property("scale", "Scale", 1.5f, Float.class));
			model.add(new Property("visible", "Visible", true, Boolean.class));
			model.add(new Property("color", "Color", Color.ORANGE, Color.class));
			Property version = new Property("version", "Version", "1.0", String.class);
			// With editing turned off, the table shows this value but opens no editor for it.
			version.setEditable(false);
			model.add(version);
			
			CompositeProperty size = new CompositeProperty("size", "Size");
			size.add(new Property("size.width", "Width", 640, Integer.class));
			size.add(new Property("size.height", "Height", 480, Integer.class));
			// A composite can nest another: Border's own children appear only while both Size and
			// Border are expanded.
			CompositeProperty border = new CompositeProperty("size.border", "Border");
			border.add(new Property("size.border.width", "Width", 2, Integer.class));
			border.add(new Property("size.border.color", "Color", Color.BLACK, Color.class));
			size.add(border);
			model.add(size);
			
			JFrame frame = new JFrame("PropertyTable example");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(new JScrollPane(new PropertyTable(model)));
			frame.setSize(360, 300);
			// A null component centres the frame on the screen.
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
		});
	}
}
