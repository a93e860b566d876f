/*
 * Static helpers that show the message, confirmation, help and data source dialogs used by the
 * GUI. One DsnDialog and one JOptionPane are built once in the static initializer and reused by
 * every call. The help dialog is a fresh JDialog made from the shared pane each time. The
 * connection dialogs put their text in a read-only, transparent text area with the default label
 * font, so multi-line messages look like plain labels.
 */
package org.cytevio.ui.gui;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

import org.cytevio.Driver;
import org.cytevio.datasource.NzDatasource;
import org.cytevio.ui.UIConstants;

public class Dialogs implements UIConstants {

	private static DsnDialog datasourceDialog;
	private static JOptionPane pane;

	/**
	 * Font of a fresh JLabel, used so the text areas match ordinary label text.
	 */
	private static final Font LABEL_FONT = new JLabel().getFont();

	static {
		// The single data source dialog shared by both showDatasourceDialog overloads; it is
		// centred once here, not each time it is shown.
		datasourceDialog = new DsnDialog();
		datasourceDialog.setTitle("Datasource Configuration");
		GUIMain.setComponentToCenter(datasourceDialog);
		pane = new JOptionPane();
	}

	public static void showSuccessDialog(String message, Component component) {
		JOptionPane.showMessageDialog(component, message, "Success",
				JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showConnectionSuccessDialog(String message,
			Component component) {
		StringBuffer msg = new StringBuffer();
		msg.append("Connection Status : Success\n\n");
		msg.append(message);
		JTextArea area = new JTextArea(msg.toString());
		area.setEditable(false);
		area.setOpaque(false);
		area.setFont(LABEL_FONT);
		JOptionPane.showMessageDialog(component, area, "Connection Status",
				JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showConnectionFailureDialog(Exception e, String message,
			Component component) {
		StringBuffer msg = new StringBuffer();
		msg.append("Connection Status : Failure\n");
		// The exception message comes first, followed by a blank line and then the caller's
		// message.
		msg.append("Reason : " + e.getMessage() + "\n\n");
		msg.append(message);
		JTextArea area = new JTextArea(msg.toString());
		area.setEditable(false);
		area.setOpaque(false);
		area.setFont(LABEL_FONT);
		JOptionPane.showMessageDialog(component, area, "Connection Status",
				JOptionPane.ERROR_MESSAGE);
	}

	public static boolean showConfirmDialog(String message, Component component) {
		int result = JOptionPane.showConfirmDialog(component, message,
				"Confirmation", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		// Closing the dialog without choosing counts as No, since only YES_OPTION returns true.
		return result == JOptionPane.YES_OPTION;
	}

	public static void showErrorDialog(String error, Component component) {
		JOptionPane.showMessageDialog(component, error, "Error",
				JOptionPane.ERROR_MESSAGE);
	}

	public static NzDatasource showDatasourceDialog() {
		datasourceDialog.setVisible(true);
		// Returns whatever the shared dialog holds after setVisible returns; DataSourcePanel
		// treats a null result as nothing saved.
		return datasourceDialog.getDatasource();
	}

	public static NzDatasource showDatasourceDialog(NzDatasource source) {
		datasourceDialog.setVisible(source, true);
		return datasourceDialog.getDatasource();
	}

	public static void showHelpDialog(String help, Component component) {
		// The help dialog copies the caller's size. For example, a 440x200 component gives a
		// 432x130 text area and an 80-wide Ok button at x 180, y 140, centred horizontally.
		int width = component.getWidth();
		int height = component.getHeight();
		JDialog dialog = pane.createDialog(component, "Help");
		dialog.setSize(width, height);
		// Clears the option pane's own contents so that the null layout holds only the scrolling
		// text and the Ok button.
		dialog.getContentPane().removeAll();
		dialog.getContentPane().setLayout(null);
		dialog.setResizable(false);
		// Non-modal, so this method returns while the help stays open.
		dialog.setModal(false);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		JTextPane textPane = new JTextPane();
		JScrollPane scrollPane = new JScrollPane(textPane);
		String _help = Driver.getVersion() + "\n"
				+ "---------------------------------------------------------\n"
				+ "\n" + help;
		textPane.setText(_help);
		// Caret and scroll bar are set to the start so long help text opens at its first line.
		textPane.setCaretPosition(0);
		textPane.setEditable(false);
		scrollPane.getVerticalScrollBar().setValue(0);
		scrollPane.setBounds(0, 0, width - 8, height - 70);
		dialog.getContentPane().add(scrollPane);
		JButton ok = new JButton("Ok");
		ok.setMnemonic(KeyEvent.VK_O);
		ok.setBounds(width / 2 - 40, height - 60, 80, 20);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each call creates a new dialog, so closing it disposes of it.
				dialog.dispose();
			}
		});
		dialog.getContentPane().add(ok);
		GUIMain.setComponentToCenter(dialog);
		dialog.setVisible(true);
	}
}
