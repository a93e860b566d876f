/*
 * Base of the command line commands. execute stores the arguments and calls the subclass's start,
 * which reads them through numberOfParameters and getOption and asks for the rest with getValue,
 * ask or getPassword. All prompts share one static reader on standard input, so every read locks
 * it. The output helpers write to standard output and flush where a prompt or an error must appear
 * in order.
 */
package org.cytevio.ui.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.cytevio.ui.Main;

/**
 * A command of the command line: holds the arguments given after its flag, and prompts on standard
 * input and output for anything they leave out. Errors go to standard error.
 */
public abstract class Command {

	/**
	 * Reads the answers to the prompts, one line each. Prompts lock it while they read, so that a
	 * masked read is not interleaved with another one.
	 */
	protected static final BufferedReader commandLineReader = new BufferedReader(
			new InputStreamReader(System.in));

	private final String title;

	/**
	 * Empty until execute runs, so numberOfParameters gives 0 before then.
	 */
	private String[] parameters = new String[0];

	/** The prompt last answered by the end of input, or null. */
	private String unansweredPrompt;

	public Command(String title) {
		this.title = title;
	}

	/**
	 * Runs the command with the arguments that followed its flag.
	 */
	public void execute(String[] parameters) {
		this.parameters = parameters;
		start();
	}

	protected abstract void start();

	public abstract void help();

	public int numberOfParameters() {
		return parameters.length;
	}

	public String getOption(int index) {
		return parameters[index];
	}

	/**
	 * Prints the prompt and reads one line. The end of input counts as an empty answer; a prompt
	 * asked again after that could only get the same answer, so it ends the program.
	 */
	public String getValue(String prompt) {
		// getPassword already holds this lock when it calls here; Java monitors are reentrant, so
		// this does not block.
		synchronized (commandLineReader) {
			print(prompt + ": ");
			String line = null;
			try {
				line = commandLineReader.readLine();
			} catch (IOException e) {
				printError(e.getMessage());
			}
			if (line == null) {
				nextLine();
				// Example: when ask runs on closed input, it first gets "", which matches no
				// option, so it asks again. The repeated prompt then exits with status 1 instead
				// of looping forever.
				if (prompt.equals(unansweredPrompt)) {
					Main.exit("The input ended with no answer to '" + prompt + "'.");
				}
				unansweredPrompt = prompt;
				return "";
			}
			return line;
		}
	}

	/**
	 * Reads a password while PasswordThread masks what is typed.
	 */
	public String getPassword() {
		synchronized (commandLineReader) {
			PasswordThread thread = new PasswordThread();
			thread.start();
			String value = getValue("Password");
			// stop is volatile, so the masking loop sees it and ends; join makes sure no backspace
			// is printed after the answer is returned.
			thread.stop = true;
			try {
				thread.join();
			} catch (InterruptedException e) {
			}
			return value;
		}
	}

	/**
	 * Asks the question until one of the options is given, in any case, and returns that option.
	 */
	public String ask(String question, String[] options) {
		String prompt = question + " (" + String.join("/", options) + ")";
		// Only a matching option or the exit on repeated end of input leaves this loop; trimming
		// lets " YES " match "yes".
		while (true) {
			String answer = getValue(prompt).trim();
			for (String option : options) {
				if (option.equalsIgnoreCase(answer)) {
					return option;
				}
			}
		}
	}

	public void print(String text) {
		System.out.print(text);
		System.out.flush();
	}

	/**
	 * Prints the values separated by commas.
	 */
	public void print(Object[] values) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			// Example: {"a", 2} prints "a, 2", and an empty array prints nothing.
			text.append((i == 0) ? "" : ", ").append(values[i]);
		}
		print(text.toString());
	}

	public void println(String text) {
		System.out.println(text);
	}

	public void println(String[] values) {
		print(values);
		nextLine();
	}

	public void printError(String error) {
		// Flushes pending output first, so a prompt shows before the error that follows it.
		System.out.flush();
		System.err.println("Error: " + error);
	}

	public void printSuccess(String message) {
		println(message);
	}

	/**
	 * Prints the command's title and the part of it that follows.
	 */
	public void printHeader(String header) {
		nextLine();
		println("== " + title + ": " + header + " ==");
	}

	public void nextLine() {
		System.out.println();
	}

	/**
	 * Masks a password while it is typed on a terminal, by writing a backspace and a blank over
	 * each character as it is echoed, until stop is set. Does nothing when the input is not a
	 * terminal.
	 */
	protected static class PasswordThread extends Thread {

		volatile boolean stop;

		public PasswordThread() {
			// A daemon thread, so one left running cannot keep the program from exiting.
			setDaemon(true);
		}

		public void run() {
			boolean terminal = System.console() != null;
			while (!stop) {
				if (terminal) {
					System.out.print("\010 ");
					System.out.flush();
				}
				try {
					// Repeats every millisecond, so an echoed character stays visible only
					// briefly.
					Thread.sleep(1);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
