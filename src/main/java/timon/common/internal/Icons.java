package timon.common.internal;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The icons of the library, stored as PNG resources beside this class and named by their key.
 */
public class Icons {
	/**
	 * Get the icon stored for a key.
	 * @param key the key, such as <code>components.property.PropertyTable.collapsedIcon</code>
	 * @return the icon stored in the resource <code>key + ".png"</code>
	 */
	public static Icon get(String key) {
		// Resolved beside this class; a missing resource gives null, on which ImageIcon throws
		// NullPointerException.
		return new ImageIcon(Icons.class.getResource(key + ".png"));
	}
}
