/*
 * Lists the ways a layer's pixels combine with those beneath it.
 */
package org.dorvoria.paint.layers;

public enum BlendMode {

	NORMAL,
	SCREEN,
	MULTIPLY,
	LIGHTEN,
	DARKEN

}
