/*
 * Base type for a unit of work that callers start through run().
 */
package org.dorvoria.paint;

public abstract class Command {
	public abstract void run();
}
