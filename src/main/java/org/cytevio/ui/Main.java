/*
 * Dispatches the command line. With no arguments it opens the data source window on the Swing
 * event thread and leaves the program running. Otherwise the first argument picks a command, which
 * gets the remaining arguments, and the program then exits.
 */
package org.cytevio.ui;

import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.cytevio.Driver;
import org.cytevio.ui.cli.ConfigureDsnCommand;
import org.cytevio.ui.cli.TestConnectionCommand;
import org.cytevio.ui.gui.GUIMain;

/**
 * Start of the driver's jar as a program. "-t" or "--test" tests a connection, "-c" or "--conf"
 * edits the data sources, each with the arguments that follow the flag. With no argument the
 * data source window opens.
 */
public class Main {

	static {
		// Driver must be loaded before NzConstants, which the commands load first otherwise:
		// NzConstants reads a Driver default while it initializes, and a Driver loaded then finds
		// NzConstants.OS still unset and so misses nzjdbc.ini.
		Driver.getVersion();
	}

	public static void main(String[] args) {
		if (args.length == 0) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					new GUIMain().setVisible(true);
				}
			});
			// Returning without calling exit keeps the program alive for the window, and closing
			// the window calls Main.exit.
			return;
		}
		// A lone flag gives an empty array, so the command's prompts supply every value.
		String[] parameters = Arrays.copyOfRange(args, 1, args.length);
		if (args[0].equals("-t") || args[0].equals("--test")) {
			new TestConnectionCommand().execute(parameters);
		} else if (args[0].equals("-c") || args[0].equals("--conf")) {
			new ConfigureDsnCommand().execute(parameters);
		} else {
			new TestConnectionCommand().help();
			System.out.println();
			new ConfigureDsnCommand().help();
			// --help also lands here and prints the same help, but it ends with status 0 through
			// the exit below.
			if (!args[0].equals("--help")) {
				exit("Invalid option '" + args[0] + "'.");
			}
		}
		exit();
	}

	/**
	 * Ends the program.
	 */
	public static void exit() {
		System.exit(0);
	}

	/**
	 * Prints the message as an error and ends the program with a non-zero status.
	 */
	public static void exit(String message) {
		System.err.println("Error: " + message);
		System.exit(1);
	}
}
