/*
 * Builds the data source window. The panel gets a fixed preferred size, and the frame is packed
 * around it, centered and made not resizable. Its close button ends the program through Main.exit
 * instead of only hiding the frame.
 */
package org.cytevio.ui.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import org.cytevio.Driver;
import org.cytevio.ui.Main;
import org.cytevio.ui.UIConstants;

/**
 * The data source window: a frame titled after the driver that holds DataSourcePanel. Closing it
 * ends the program.
 */
public class GUIMain extends JFrame implements UIConstants {

	/**
	 * The panel's buttons reach x=420 and y=170, and its table y=180; this leaves a 20-pixel margin
	 * around them. The help dialogs take this size too.
	 */
	private static final int WIDTH = 440;

	private static final int HEIGHT = 200;

	public GUIMain() {
		super(Driver.NAME + " " + Driver.getVersion());
		DataSourcePanel panel = new DataSourcePanel();
		panel.setPreferredSize(new Dimension(WIDTH, HEIGHT));
		setContentPane(panel);
		setResizable(false);
		// pack must come before centering, because setComponentToCenter reads the frame's size,
		// which is zero until pack runs.
		pack();
		setComponentToCenter(this);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				Main.exit();
			}
		});
	}

	/**
	 * Places the component in the middle of the screen.
	 */
	public static void setComponentToCenter(Component component) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Example: a 1920-pixel-wide screen and a 460-pixel-wide frame give x = 730.
		component.setLocation((screen.width - component.getWidth()) / 2,
				(screen.height - component.getHeight()) / 2);
	}
}
