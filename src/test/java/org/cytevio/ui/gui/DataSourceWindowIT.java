package org.cytevio.ui.gui;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.cytevio.Driver;
import org.cytevio.ui.Main;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.StandInServer;

/**
 * The data source window, driven through Swing on the event thread as a user would: the driver
 * runs from the packaged jar, so the window keeps its data sources in the nzjdbc.ini beside it.
 * The tests run in order on one window.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class DataSourceWindowIT {

	/**
	 * The button texts the option panes use, taken from the look and feel so that lookups match
	 * its wording.
	 */
	private static final String OK = UIManager.getString("OptionPane.okButtonText");
	private static final String YES = UIManager.getString("OptionPane.yesButtonText");
	private static final String NO = UIManager.getString("OptionPane.noButtonText");

	private static StandInServer server;
	private static String port;
	private static Path ini;
	/**
	 * The one main window that every ordered test acts on.
	 */
	private static GUIMain window;

	@BeforeAll
	static void openWindow() throws Exception {
		// Skipping here leaves window null, which closeWindow checks.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display, such as xvfb-run gives");
		// written before Driver loads it, which the server's first use of DriverManager does
		ini = Path.of(Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolveSibling("nzjdbc.ini");
		// Port 5481 is only read back by the edit test; nothing in these tests connects through
		// this entry.
		Files.writeString(ini, "[one]\ndescription=first one\nhost=localhost\nport=5481\ndatabase=system\n");
		server = new StandInServer("--port", "0");
		port = String.valueOf(server.start());
		window = openMainWindow();
	}

	@AfterAll
	static void closeWindow() throws Exception {
		// Cleanup runs only if the display check passed and setup got as far as opening the
		// window.
		if (window != null) {
			onEdt(() -> { window.dispose(); return null; });
			server.stop();
			// Deletes the ini so it does not stay beside the driver after the run.
			Files.delete(ini);
		}
	}

	/** Opens the window as the program does with no argument, and returns it once shown. */
	private static GUIMain openMainWindow() throws Exception {
		Main.main(new String[0]);
		// Searches the frames up to 100 times, 100 ms apart (about ten seconds), for a showing
		// GUIMain.
		for (int i = 0; i < 100; i++) {
			for (Frame frame : Frame.getFrames()) {
				if (frame instanceof GUIMain && frame.isShowing()) {
					return (GUIMain) frame;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the window did not open");
	}

	/**
	 * Runs in a child JVM: opens the window, then clicks Exit ("exit") or closes the window ("close").
	 */
	public static void main(String[] args) throws Exception {
		GUIMain frame = openMainWindow();
		// Acts on the event thread, as Swing needs; the window must then end the JVM itself.
		SwingUtilities.invokeLater(() -> {
			if (args[0].equals("close")) {
				frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			} else {
				button(frame, "Exit").doClick();
			}
		});
		// The sleep outlasts the parent's 20-second wait, so only the program's own exit ends this
		// process in time.
		Thread.sleep(30000);
	}

	/**
	 * Runs the task on the event thread and waits at most 10 s; an exception from the task comes
	 * back wrapped by get.
	 */
	private static <T> T onEdt(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<>(task);
		SwingUtilities.invokeLater(future);
		return future.get(10, TimeUnit.SECONDS);
	}

	/**
	 * A depth-first search of the component tree that returns the first component of the type
	 * passing the test, in component order, or null.
	 */
	private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		for (Component component : root.getComponents()) {
			if (type.isInstance(component) && test.test(type.cast(component))) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container) component, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static AbstractButton button(Container root, String text) {
		// Matches the exact button text.
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** Clicks later, as a modal dialog the click opens would hold up the event thread. */
	private static void click(Container root, String text) {
		AbstractButton button = button(root, text);
		assertNotNull(button, text);
		// doClick on a button that opens a modal dialog does not return until the dialog closes,
		// so waiting on it through onEdt would time out.
		SwingUtilities.invokeLater(button::doClick);
	}

	/** The field that follows the label in its panel. */
	private static JTextField field(Container root, String label) throws Exception {
		return onEdt(() -> {
			JLabel l = find(root, JLabel.class, x -> label.equals(x.getText()));
			Container panel = l.getParent();
			// Stops one short of the end, since a label in the last slot has no field after it.
			for (int i = 0; i < panel.getComponentCount() - 1; i++) {
				if (panel.getComponent(i) == l) {
					// Expects the next component to be a JTextField; any other type throws
					// ClassCastException.
					return (JTextField) panel.getComponent(i + 1);
				}
			}
			return null;
		});
	}

	private static void type(Container root, String label, String text) throws Exception {
		JTextField field = field(root, label);
		// Set on the event thread, in order with the clicks queued there.
		onEdt(() -> { field.setText(text); return null; });
	}

	private static String text(Container root, String label) throws Exception {
		JTextField field = field(root, label);
		// Read on the event thread, so updates queued before it have already run.
		return onEdt(field::getText);
	}

	private static JDialog dialog(String title) throws Exception {
		// Polls up to 100 times, 100 ms apart (about ten seconds), for a showing dialog with
		// exactly this title.
		for (int i = 0; i < 100; i++) {
			JDialog dialog = onEdt(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
						return (JDialog) w;
					}
				}
				return null;
			});
			if (dialog != null) {
				return dialog;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}

	/** Answers the option pane with this title by the button, and returns its message. */
	private static String answer(String title, String button) throws Exception {
		JDialog dialog = dialog(title);
		String message = onEdt(() -> {
			Object m = find(dialog.getContentPane(), JOptionPane.class, p -> true).getMessage();
			// A message given as a JTextArea is read through its text, any other message through
			// toString.
			return (m instanceof JTextArea) ? ((JTextArea) m).getText() : m.toString();
		});
		// The click is queued, so this returns before the dialog closes; callers then wait on the
		// next dialog by title.
		click(dialog, button);
		return message;
	}

	private static JDialog openAdd() throws Exception {
		click(window, "Add");
		return dialog("Datasource Configuration");
	}

	private static void cancel(JDialog dsnDialog) throws Exception {
		click(dsnDialog, "Cancel");
		// Cancel asks for confirmation, and yes closes the dialog without saving.
		assertEquals("Are you sure you want to close ?", answer("Confirmation", YES));
	}

	private static String rows() throws Exception {
		// Takes the first table found, the window's list of data sources.
		JTable table = find(window, JTable.class, t -> true);
		return onEdt(() -> {
			StringBuilder rows = new StringBuilder();
			for (int i = 0; i < table.getRowCount(); i++) {
				// Columns 0 and 1 give name and description, written one row per line as
				// "name|description".
				rows.append(table.getValueAt(i, 0)).append('|').append(table.getValueAt(i, 1)).append('\n');
			}
			return rows.toString();
		});
	}

	private static void select(int row) throws Exception {
		JTable table = find(window, JTable.class, t -> true);
		// Selects the single row that Edit and Remove act on.
		onEdt(() -> { table.setRowSelectionInterval(row, row); return null; });
	}

	@Test
	@Order(1)
	void listsTheDataSourcesOfTheIni() throws Exception {
		// Only the entry written in setup is listed.
		assertEquals("one|first one\n", rows());
	}

	@Test
	@Order(2)
	void addSavesAndCancelDiscards() throws Exception {
		JDialog dialog = openAdd();
		type(dialog, "Data Source", "two");
		type(dialog, "Description", "second");
		type(dialog, "Host", "localhost");
		type(dialog, "Port", port);
		type(dialog, "Database", "system");
		type(dialog, "User", "admin");
		type(dialog, "Password", "password");
		type(dialog, "Batch Size", "100");
		// A radio button found by its text; the saved entry shows it as securityLevel.
		click(dialog, "Only Unsecured");
		type(dialog, "Certificate File", "ca.pem");
		click(dialog, "Ok");
		assertEquals("Data source added successfully.", answer("Success", OK));
		assertEquals("one|first one\ntwo|second\n", rows());
		String text = Files.readString(ini);
		assertTrue(text.contains("[two]\ndescription=second\nhost=localhost\nport=" + port + "\ndatabase=system\n"
				+ "user=admin\npassword=password\nbatchSize=100\n") && text.contains("securityLevel=onlyUnsecured\ncaCertFile=ca.pem\n"), text);

		dialog = openAdd();
		type(dialog, "Data Source", "three");
		type(dialog, "Host", "localhost");
		type(dialog, "Database", "system");
		// Fields typed into an add dialog are dropped when it is cancelled.
		cancel(dialog);
		assertEquals("one|first one\ntwo|second\n", rows());
		assertFalse(Files.readString(ini).contains("[three]"));
	}

	@Test
	@Order(3)
	void theDialogRefusesBadFieldsTogether() throws Exception {
		JDialog dialog = openAdd();
		// A fresh add dialog starts with an empty name.
		assertEquals("", text(dialog, "Data Source"));
		type(dialog, "Port", "x");
		click(dialog, "Ok");
		// All problems come in one message, in a fixed order that is not the order of the fields.
		assertEquals("Errors : \nInvalid Datasource name\nDatabase name not specified.\nHost name not specified\n"
				+ "Invalid value for Port.\n", answer("Error", OK));
		// ONE is refused as existing, so names are compared without case.
		type(dialog, "Data Source", "ONE");
		type(dialog, "Host", "localhost");
		type(dialog, "Database", "system");
		type(dialog, "Port", "-1");
		type(dialog, "Login Timeout", "soon");
		click(dialog, "Ok");
		assertEquals("Errors : \nDatasource already exists\nInvalid value for Login Timeout.\nInvalid value for Port.\n",
				answer("Error", OK));
		// An empty port is still refused, while an empty login timeout passes.
		type(dialog, "Port", "");
		type(dialog, "Data Source", "four");
		type(dialog, "Login Timeout", "");
		click(dialog, "Ok");
		assertEquals("Errors : \nInvalid value for Port.\n", answer("Error", OK));
		cancel(dialog);
		assertEquals("one|first one\ntwo|second\n", rows());
	}

	@Test
	@Order(4)
	void editSavesTheSelectedDataSource() throws Exception {
		select(0);
		click(window, "Edit");
		JDialog dialog = dialog("Datasource Configuration");
		assertEquals("one", text(dialog, "Data Source"));
		// The port written in setup's ini.
		assertEquals("5481", text(dialog, "Port"));
		type(dialog, "Description", "edited");
		click(dialog, "Ok");
		assertEquals("Data source modified successfully.", answer("Success", OK));
		assertEquals("one|edited\ntwo|second\n", rows());
		assertTrue(Files.readString(ini).startsWith("[one]\ndescription=edited\n"));

		// a double-click opens it too
		select(1);
		JTable table = find(window, JTable.class, t -> true);
		// A two-click MOUSE_CLICKED event at (10, 20) in the table, queued because it opens a
		// modal dialog.
		SwingUtilities.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 10, 20, 2, false)));
		dialog = dialog("Datasource Configuration");
		assertEquals("two", text(dialog, "Data Source"));
		cancel(dialog);

		// With nothing selected, Edit and Remove only report an error.
		onEdt(() -> { table.clearSelection(); return null; });
		click(window, "Edit");
		assertEquals("Please select a data source to edit.", answer("Error", OK));
		click(window, "Remove");
		assertEquals("Please select a data source to remove.", answer("Error", OK));
	}

	@Test
	@Order(5)
	void removeAsksThenRemoves() throws Exception {
		select(1);
		click(window, "Remove");
		// No keeps the row, so the second Remove asks again.
		assertEquals("Are you sure you want to delete ?", answer("Confirmation", NO));
		assertEquals("one|edited\ntwo|second\n", rows());
		click(window, "Remove");
		// Yes is followed by a separate success dialog.
		answer("Confirmation", YES);
		assertEquals("Data source removed successfully.", answer("Success", OK));
		assertEquals("one|edited\n", rows());
		assertFalse(Files.readString(ini).contains("[two]"));
	}

	@Test
	@Order(6)
	void testConnectionShowsTheVersionsOrTheReason() throws Exception {
		JDialog dialog = openAdd();
		type(dialog, "Host", "localhost");
		type(dialog, "Port", port);
		type(dialog, "Database", "system");
		type(dialog, "User", "admin");
		type(dialog, "Password", "password");
		click(dialog, "Test Connection");
		String message = answer("Connection Status", OK);
		// (?s) lets .* cross lines, and the server version can be any text starting with a
		// non-space.
		assertTrue(message.matches("(?s)Connection Status : Success\n\nNPS Product Version: \\S.*\n"
				+ "Cytevio JDBC Driver Version: 1.0.0\n"), message);
		type(dialog, "Password", "wrong");
		click(dialog, "Test Connection");
		message = answer("Connection Status", OK);
		assertTrue(message.startsWith("Connection Status : Failure\nReason : password authentication failed"), message);
		// On failure the driver version label is spaced differently than on success.
		assertTrue(message.endsWith("Cytevio JDBC Driver Version  : 1.0.0"), message);
		cancel(dialog);
	}

	/**
	 * Opens the help of this window or dialog, reads its text and closes it with Ok.
	 */
	private static String help(Container root) throws Exception {
		click(root, "Help");
		JDialog help = dialog("Help");
		String text = onEdt(() -> find(help, JTextComponent.class, t -> true).getText());
		click(help, "Ok");
		return text;
	}

	@Test
	@Order(7)
	void helpDefaultsAndBrowse() throws Exception {
		// Help in the main window starts with the driver version.
		assertTrue(help(window).startsWith("1.0.0\n---"));
		JDialog dialog = openAdd();
		JTabbedPane tabs = find(dialog, JTabbedPane.class, t -> true);
		String[] titles = { "Connection Options", "Advanced Options", "Security Options" };
		for (int i = 0; i < titles.length; i++) {
			// An effectively final copy of i for the lambda.
			int tab = i;
			onEdt(() -> { tabs.setSelectedIndex(tab); return null; });
			// The help text follows the selected tab and names its title.
			assertTrue(help(dialog).contains("\n\n" + titles[i] + " \n\n"));
		}

		type(dialog, "Batch Size", "7");
		@SuppressWarnings("unchecked")
		JComboBox<Object> level = find(dialog, JComboBox.class, c -> true);
		// Index 0 differs from the default, so Defaults must visibly reset it.
		onEdt(() -> { level.setSelectedIndex(0); return null; });
		click(dialog, "Defaults");
		// Defaults sets the combo box back to OFF and the batch size back to 256.
		assertEquals("OFF", onEdt(() -> level.getSelectedItem().toString()));
		assertEquals("256", text(dialog, "Batch Size"));

		click(dialog, "Browse");
		// The file chooser is found by the look and feel's open-dialog title.
		JDialog open = dialog(UIManager.getString("FileChooser.openDialogTitleText"));
		// Only the chosen path is checked, as it is copied into the Certificate File field.
		File file = new File(ini.toFile().getParentFile(), "ca.pem");
		onEdt(() -> {
			JFileChooser chooser = find(open, JFileChooser.class, c -> true);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});
		assertEquals(file.getAbsolutePath(), text(dialog, "Certificate File"));
		cancel(dialog);
	}

	@Test
	void exitAndClosingEndTheProgram() throws Exception {
		for (String how : new String[] { "exit", "close" }) {
			// Runs this class's main in a child JVM with the same class path, once for each way of
			// closing.
			Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
					"-cp", System.getProperty("java.class.path"), DataSourceWindowIT.class.getName(), how)
					.inheritIO().start();
			assertTrue(process.waitFor(20, TimeUnit.SECONDS), how);
			// Status 0 within 20 s, well before main's 30-second sleep ends, shows that the window
			// ended the program.
			assertEquals(0, process.exitValue(), how);
		}
	}
}
