/*
 * Serializable set of public tool fields with defaults, such as size 35 and opacity 110.
 */
package org.dorvoria.paint;

import java.io.Serializable;

/**
 * Holds tool settings.
 */
public final class ToolSettings implements Serializable {
	public int size = 35;

	public int offset = 0;

	public int opacity = 110;
	
	public float scale = 0.05f;
	
	public boolean enabled = false;
	
	public int count = 1;
}
