/*
 * Stand-in for the Windows-only Internet Explorer control: an IE control cannot run here, so this
 * is an empty AWT component that lets server.ui.ieshow.ICommand compile.
 */
package nothome.mswindows;

import java.awt.Canvas;

public class IECanvas extends Canvas {
	private static final long serialVersionUID = 1L;
}
