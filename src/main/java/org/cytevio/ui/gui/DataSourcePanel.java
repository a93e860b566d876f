/*
 * Swing panel that lists the configured data sources in a read-only table and lets the user add,
 * edit or remove them through the shared dialogs in Dialogs. An inner table model holds the data
 * source vector taken from Driver and rebuilds every row from it on refresh, so table row i shows
 * vector element i. Button clicks and double clicks first turn the selected row into a data
 * source, then act on it. Removal also updates Driver and saves through it, while add and edit
 * change only the vector before redrawing.
 */
package org.cytevio.ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.cytevio.Driver;
import org.cytevio.datasource.NzDatasource;
import org.cytevio.ui.Main;
import org.cytevio.ui.UIConstants;

public class DataSourcePanel extends JPanel implements ActionListener,
		UIConstants, MouseListener {

	private JLabel dsnLabel;
	private JButton add, remove, edit, exit, help;
	private JScrollPane tablePane;
	private JTable table;
	private TableModel model;
	private JTableHeader header;

	public DataSourcePanel() {
		init();
	}

	public void init() {
		// With a null layout, every component is placed by the absolute bounds set in setBounds.
		setLayout(null);
		dsnLabel = new JLabel("List of Data Sources");
		model = new TableModel();
		table = new JTable(model);
		header = table.getTableHeader();
		header.setResizingAllowed(true);
		tablePane = new JScrollPane(table);
		add = createButton("Add", KeyEvent.VK_A, "Displays a dialog box to add a new data source.");
		remove = createButton("Remove", KeyEvent.VK_R, "Displays a dialog box to remove the selected data source.");
		edit = createButton("Edit", KeyEvent.VK_E, "Displays a dialog box to modify the selected data source.");
		exit = createButton("Exit", KeyEvent.VK_X, "Closes the window.");
		help = createButton("Help", KeyEvent.VK_H, "Displays Help dialog.");
		addListeners();
		// Must run after the table pane exists, because the column widths read the pane width that
		// setBounds assigns.
		setBounds();
		addComponents();
	}

	private void addListeners() {
		add.addActionListener(this);
		remove.addActionListener(this);
		edit.addActionListener(this);
		exit.addActionListener(this);
		help.addActionListener(this);
		table.addMouseListener(this);
	}

	private void addComponents() {
		add(dsnLabel);
		add(tablePane);
		add(add);
		add(edit);
		add(remove);
		add(exit);
		add(help);
	}

	private void setBounds() {
		dsnLabel.setBounds(20, 5, 225, 20);
		tablePane.setBounds(20, 30, 300, 150);
		add.setBounds(340, 30, 80, 20);
		edit.setBounds(340, 60, 80, 20);
		remove.setBounds(340, 90, 80, 20);
		help.setBounds(340, 120, 80, 20);
		exit.setBounds(340, 150, 80, 20);
		// Column widths come from the 300-pixel pane width set above: 30% gives 90 and 70% gives
		// 210. The pane bounds must therefore be set before these lines.
		table.getColumn("Data Source").setPreferredWidth(
				tablePane.getWidth() * 30 / 100);
		table.getColumn("Description").setPreferredWidth(
				tablePane.getWidth() * 70 / 100);
	}

	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();
		// Looked up before branching. With no selection, getSelectedRow returns -1 and
		// getDataSource returns null, so edit or remove shows a selection error instead.
		NzDatasource source = model.getDataSource(table.getSelectedRow());
		if (action.equals(exit.getActionCommand())) {
			Main.exit();
		} else if (action.equals(help.getActionCommand())) {
			help();
		} else if (action.equals(add.getActionCommand())) {
			add();
		} else if (action.equalsIgnoreCase(edit.getActionCommand())) {
			edit(source);
		} else if (action.equalsIgnoreCase(remove.getActionCommand())) {
			remove(source);
		}
	}

	private void help() {
		Dialogs
				.showHelpDialog(
						"Users can add, edit or remove data sources by using this panel. Data sources are stored in the file \"nzjdbc.ini\" which is located in the same directory where driver's jar file is located.\n"
								+ "List of all data sources present in the configuration file is displayed in left pane. \n\n"
								+ "Following are the steps to manage Data sources:\n"
								+ "Add:\n"
								+ "1. Click \"Add\" button. A pop up dialog box will appear.\n"
								+ "2. Enter the properties for the new data source in the popped dialog box. \n"
								+ "3. Click \"Ok\" button to save the data source. \n"
								+ "4. Click \"Cancel\" button to discard the changes. \n\n"
								+ "Remove:\n"
								+ "1. Select data source name to be removed, from the list of data sources.\n"
								+ "2. Click \"Remove\" button to remove the selected data source. \n\n"
								+ " Edit:\n"
								+ "1. Select data source to be modified from the list of data sources. \n"
								+ "2. Click \"Edit\" button or double click on the data source name. A pop up dialog box will appear. \n"
								+ "3. The dialog box shows all the properties for the selected data source. \n"
								+ "4. Modify the properties for the data source. \n"
								+ "5. Click \"Ok\" button to save the changes. \n"
								+ "6. Click \"Cancel\" button to discard the changes.",
						this);
	}

	private void edit(NzDatasource source) {
		if (source == null)
			Dialogs.showErrorDialog("Please select a data source to edit.",
					this);
		else {
			// Only a non-null result from the dialog refreshes the table and reports success; a
			// null result leaves the list and the table unchanged.
			if (Dialogs.showDatasourceDialog(source) != null) {
				model.refresh();
				Dialogs.showSuccessDialog("Data source modified successfully.",
						this);
			}
		}
	}

	private void add() {
		NzDatasource datasource = Dialogs.showDatasourceDialog();
		if (datasource != null) {
			// The new source goes into the model's vector only; refresh then adds its row at the
			// end.
			model.datasources.add(datasource);
			model.refresh();
			Dialogs.showSuccessDialog("Data source added successfully.", this);
		}
	}

	private void remove(NzDatasource source) {
		if (source == null)
			Dialogs.showErrorDialog("Please select a data source to remove.",
					this);
		else {
			if (Dialogs.showConfirmDialog("Are you sure you want to delete ?",
					this)) {
				// Driver is updated and saved first. If either call throws, the vector and the
				// table stay unchanged and the exception message is shown.
				try {
					Driver.removeDataSource(source);
					Driver.save();
					model.datasources.remove(source);
					model.refresh();
					Dialogs.showSuccessDialog(
							"Data source removed successfully.", this);
				} catch (Exception e) {
					Dialogs.showErrorDialog(e.getMessage(), this);
				}
			}
		}
	}

	/**
	 * Rows are rebuilt from datasources only when refresh is called, so any change to the vector
	 * shows up only after a refresh.
	 */
	private class TableModel extends DefaultTableModel {

		private Vector<NzDatasource> datasources;

		public TableModel() {
			setColumnIdentifiers(new String[] { "Data Source", "Description" });
			datasources = Driver.getDatasources();
			refresh();
		}

		/**
		 * Returns null for any index outside the vector, including -1 when nothing is selected.
		 */
		public NzDatasource getDataSource(int row) {
			if (row >= 0 && row < datasources.size())
				return datasources.get(row);
			return null;
		}

		public void refresh() {
			// Clears all rows before re-adding them, so repeated refreshes do not duplicate
			// entries.
			while (getRowCount() > 0)
				removeRow(0);
			int size = datasources.size();
			for (int i = 0; i < size; i++) {
				NzDatasource source = datasources.get(i);
				addRow(new String[] { source.getName(), source.getDescription() });
			}
		}

		public void removeDatasource(int index) {
			datasources.remove(index);
		}

		/**
		 * No cell is editable, so a double click opens the edit dialog through mouseClicked rather
		 * than editing text in place.
		 */
		public boolean isCellEditable(int row, int column) {
			return false;
		}

	}

	private JButton createButton(String name, int mnemonic, String tooltip) {
		JButton button = new JButton(name);
		button.setToolTipText(tooltip);
		button.setMnemonic(mnemonic);
		return button;
	}

	public void mouseClicked(MouseEvent e) {
		// Only a double click on the table opens edit; a double click with no selected row leads
		// to the selection error.
		if (e.getClickCount() == 2 && e.getSource() == table) {
			edit(model.getDataSource(table.getSelectedRow()));
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {

	}

	public void mousePressed(MouseEvent e) {

	}

	public void mouseReleased(MouseEvent e) {

	}
}
