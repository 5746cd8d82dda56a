/*
 * Puts an icon in the system tray whose popup menu sends the show, hide and exit commands to every
 * configured listener. The listeners are created and initialised before the icon exists, so no
 * menu command can reach a half-built list. Each menu click runs sendCmd on a fresh thread rather
 * than on the AWT event thread.
 */
package server.tray;

import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import com.lorvazo.server.BasicServer;

import server.tray.listener.ICmdListener;

/**
 * An icon in the desktop's system tray whose menu sends the show, hide and exit commands to the
 * configured listeners. Paras: listener (ICmdListener classes, repeatable), title (the tooltip).
 */
public class WindowTrayServer extends BasicServer {
	private final List<ICmdListener> listeners = new ArrayList<ICmdListener>();
	private TrayIcon trayIcon;

	public boolean startServer() {
		// On a desktop without a tray (e.g. a headless JVM), start fails before any listener is
		// created.
		if (!SystemTray.isSupported()) {
			System.out.println("System tray is not supported here");
			return false;
		}
		try {
			// One class name, or a List of names when the para is repeated.
			Object para = getPara("listener");
			List<Object> names = new ArrayList<Object>();
			if (para instanceof List) {
				names.addAll((List<?>) para);
			} else if (para != null) {
				names.add(para);
			}
			for (Object name : names) {
				ICmdListener listener = (ICmdListener) Class.forName(name.toString()).getDeclaredConstructor().newInstance();
				// The server is set before init, so a listener's init can already use it.
				listener.setTrayServer(this);
				listener.init();
				listeners.add(listener);
			}
			PopupMenu menu = new PopupMenu();
			menu.add(menuItem("Show", ICmdListener.SHOW_WINDOW_CMD));
			menu.add(menuItem("Hide", ICmdListener.HIDE_WINDOW_CMD));
			menu.addSeparator();
			menu.add(menuItem("Exit", ICmdListener.SYSTEM_EXIT_CMD));
			Image image = Toolkit.getDefaultToolkit().getImage(WindowTrayServer.class.getResource("/tray.png"));
			String title = getStringPara("title");
			// With no title para, the tooltip shows the server name.
			trayIcon = new TrayIcon(image, title == null ? getServerName() : title, menu);
			// Scales the image to whatever icon size the platform's tray uses.
			trayIcon.setImageAutoSize(true);
			SystemTray.getSystemTray().add(trayIcon);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		isRunning = true;
		return true;
	}

	private MenuItem menuItem(String label, final String cmd) {
		MenuItem item = new MenuItem(label);
		item.setActionCommand(cmd);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// off the event thread: an exit's shutdown hook removes the icon, which needs that thread
				new Thread("TrayCmd-" + cmd) {
					public void run() {
						sendCmd(cmd);
					}
				}.start();
			}
		});
		return item;
	}

	/**
	 * Hands a command to every listener.
	 */
	public void sendCmd(String cmd) {
		// Runs on the caller's thread in registration order; a listener that throws stops the
		// later ones from hearing the command.
		for (ICmdListener listener : listeners) {
			listener.cmdHappened(cmd);
		}
	}

	public void stopServer() {
		super.stopServer();
		// null when startServer failed or the server was already stopped, so a second stop does
		// nothing.
		if (trayIcon != null) {
			SystemTray.getSystemTray().remove(trayIcon);
			trayIcon = null;
		}
	}
}
