/*
 * Modal Swing dialog that edits one NzDatasource across three tabs (connection, advanced and SSL
 * options) above an Ok/Cancel/Help row. A caller opens it with setVisible(datasource, true), which
 * fills every control from that datasource through updateComponents. Because the dialog is modal,
 * that call returns only after the dialog is hidden; getDatasource then yields the edited object,
 * or null if the user cancelled or confirmed closing. Ok runs updateDatasource, which checks every
 * field before writing any back, and then save, which registers a new datasource with Driver and
 * persists the set. Every panel is placed with absolute bounds by a step loop, and each tab's
 * focus policy hands Tab and Shift+Tab over to the shared button row.
 */
package org.cytevio.ui.gui;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.cytevio.Driver;
import org.cytevio.datasource.NzDatasource;
import org.cytevio.logging.LogLevel;
import org.cytevio.logging.LoggerType;
import org.cytevio.ui.UIConstants;
import org.cytevio.util.NzSecurityLevel;

/**
 * Serves as its own ActionListener for every button and the log level combo, and as FocusListener
 * for the tab pane, the panels and the text fields; addListeners registers both once all
 * components exist.
 */
public class DsnDialog extends JDialog implements UIConstants, ActionListener, FocusListener {

    /**
     * True while the dialog edits a datasource it created itself; save uses it to register that
     * object with Driver before persisting, and clears it once saving succeeds.
     */
    private boolean isNew = false;

    /**
     * The datasource being edited. It is replaced on each show, written by updateDatasource only
     * after validation passes, and set to null on cancel or on a confirmed window close, so
     * getDatasource can report that the edit was abandoned.
     */
    private NzDatasource datasource;

    /**
     * Static, so one default instance is shared by every dialog; the Defaults button copies its
     * advanced values into the fields without changing the datasource being edited.
     */
    private static NzDatasource defaultDatasource = new NzDatasource();

    private JTabbedPane mainPage;

    private JPanel connectionOptionsPanel;

    private JPanel advancedOptionsPanel;

    private JPanel securityPanel;

    private JPanel buttonPanel;

    /**
     * Base width in pixels for labels, fields and buttons; connection-tab labels use 85 - 10 = 75
     * and fields 85 + 15 = 100, and radio buttons and the certificate field use 85 * 2 = 170.
     */
    private static final int WIDTH = 85;

    private static final int HEIGHT = 20;

    /**
     * Gap between rows; the layout loops also add it after each column, so a 75-pixel label moves
     * x on by 85.
     */
    private static final int VERTICAL_GAP = 10;

    /**
     * Left edge of every row in the layout loops, extra indent before the right-hand pair on the
     * advanced tab, and spacing between the bottom buttons.
     */
    private static final int HORIZENTAL_GAP = 21;

    private JLabel dsnName;

    private JTextField dsnNameValue;

    private JLabel description;

    private JTextField descriptionValue;

    private JLabel host;

    private JTextField hostValue;

    private JLabel port;

    private JTextField portValue;

    private JLabel database;

    private JTextField databaseValue;

    private JLabel user;

    private JTextField userValue;

    private JLabel password;

    private JPasswordField passwordValue;

    private JButton testConnection;

    private JLabel batchSize;

    private JTextField batchSizeValue;

    private JLabel loginTimeout;

    private JTextField loginTimeoutValue;

    private JCheckBox readOnly;

    private JCheckBox autoCommit;

    private JLabel logLevel;

    /**
     * Lists every LogLevel constant; choosing OFF disables the logger type combo and log directory
     * field through actionPerformed.
     */
    private JComboBox logLevelValues;

    private JLabel loggerType;

    private JComboBox loggerTypeValues;

    private JLabel logPath;

    private JTextField logPathValue;

    private JButton defaults;

    private JLabel securityLevel;

    private JRadioButton preferredUnsecured;

    private JRadioButton onlyUnsecured;

    private JRadioButton preferredSecured;

    private JRadioButton onlySecured;

    /**
     * Makes the four security radio buttons mutually exclusive; the selected button's action
     * command is turned back into an NzSecurityLevel when saving or testing a connection.
     */
    private ButtonGroup group;

    private JLabel caCertFile;

    private JTextField caCertFileValue;

    private JButton browse;

    /**
     * Kept for the dialog's lifetime, so the chooser reopens in the directory where the last
     * Browse left it.
     */
    private JFileChooser chooser;

    private JButton ok;

    private JButton cancel;

    private JButton help;

    /**
     * Sizes the dialog to 466 by 280 pixels before init builds the components, whose absolute
     * bounds are laid out for that size.
     */
    public DsnDialog() {
        super();
        setBounds(0, 0, 466, 280);
        init();
    }

    /**
     * Builds the three tab panels and the button panel before the tab pane, because the tab titles
     * are read from each panel's name. The content pane has no layout manager, so every child it
     * holds must get explicit bounds.
     */
    private void init() {
        setModal(true);
        setResizable(false);
        createConnectionOptionsPanel();
        createAdvancedOptionsPanel();
        createSecurityPanel();
        createButtonPanel();
        getContentPane().setLayout(null);
        mainPage = new JTabbedPane();
        mainPage.addTab(connectionOptionsPanel.getName(), connectionOptionsPanel);
        mainPage.addTab(advancedOptionsPanel.getName(), advancedOptionsPanel);
        mainPage.addTab(securityPanel.getName(), securityPanel);

        // The loop places the tab pane at (5, 0, 445, 190), then moves y to 190 + 10 = 200 so the
        // button row lands below it at (21, 200, 445, 30). The third step matches no case and
        // changes nothing.
        int x = HORIZENTAL_GAP;
        int y = 0;
        int width = 445;

        for (int i = 0; i < 3; i++) {
            switch (i) {
                case 0:
                    mainPage.setBounds(
                        5,
                        y,
                        width,
                        190);
                    // The next row's y is derived from the bounds just set, so the tab pane must
                    // be positioned before the button panel.
                    y += mainPage.getHeight() + VERTICAL_GAP;
                    break;

                case 1:
                    buttonPanel.setBounds(x, y, width, HEIGHT + VERTICAL_GAP);
                    break;
            }
        }

        getContentPane().add(mainPage);
        getContentPane().add(buttonPanel);
        // Registered last because the listeners refer to components that only exist once the panel
        // builders above have run.
        addListeners();
    }

    /**
     * Sends direct additions to the content pane, the same container init places the tab pane and
     * button row into.
     */
    public Component add(Component comp) {
        return getContentPane().add(comp);
    }

    /**
     * Registers focus listeners on containers and text fields so focusGained can pass focus into a
     * tab and select field text, and action listeners on every button and the log level combo, all
     * of which actionPerformed dispatches.
     */
    private void addListeners() {
        mainPage.addFocusListener(this);
        connectionOptionsPanel.addFocusListener(this);
        advancedOptionsPanel.addFocusListener(this);
        securityPanel.addFocusListener(this);
        buttonPanel.addFocusListener(this);
        dsnNameValue.addFocusListener(this);
        descriptionValue.addFocusListener(this);
        hostValue.addFocusListener(this);
        portValue.addFocusListener(this);
        databaseValue.addFocusListener(this);
        userValue.addFocusListener(this);
        passwordValue.addFocusListener(this);
        batchSizeValue.addFocusListener(this);
        loginTimeoutValue.addFocusListener(this);
        logPathValue.addFocusListener(this);
        caCertFileValue.addFocusListener(this);
        testConnection.addActionListener(this);
        ok.addActionListener(this);
        cancel.addActionListener(this);
        help.addActionListener(this);
        // The combo also fires an action event when its selection is set from code, so loading a
        // datasource or pressing Defaults refreshes the enabled state of the logging controls.
        logLevelValues.addActionListener(this);
        defaults.addActionListener(this);
        browse.addActionListener(this);
        // The default close operation is decided inside windowClosing; JDialog applies it only
        // after its window listeners run, so the dialog hides only when the user confirms, and in
        // that case the edited datasource is dropped first.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                if (Dialogs.showConfirmDialog("Are you sure you want to close ?",
                                              DsnDialog.this)) {
                    datasource = null;
                    setDefaultCloseOperation(HIDE_ON_CLOSE);
                } else {
                    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
                }
            }
        });
    }

    /**
     * Every show and hide goes through the two-argument form; a plain setVisible(true) therefore
     * opens the dialog for a brand-new datasource.
     */
    public void setVisible(boolean visible) {
        setVisible(null, visible);
    }

    /**
     * When showing, returns to the first tab and reloads every control from the given datasource,
     * or from a fresh NzDatasource when datasource is null, which also marks the edit as new.
     * Hiding leaves field contents and state as they are until the next show.
     */
    public void setVisible(NzDatasource datasource, boolean visible) {
        if (visible) {
            mainPage.setSelectedComponent(connectionOptionsPanel);
            mainPage.grabFocus();
            isNew = (datasource == null);
            this.datasource = isNew ? new NzDatasource() : datasource;
            // Controls must be filled before super.setVisible, because for a modal dialog that
            // call blocks until the dialog is hidden.
            updateComponents();
        }
        super.setVisible(visible);
    }

    /**
     * Copies each datasource property into its control; numbers become text by string
     * concatenation, and log level and logger type, stored as strings, are mapped back to enum
     * constants so the combos can select them.
     */
    private void updateComponents() {
        dsnNameValue.setText(datasource.getName());
        descriptionValue.setText(datasource.getDescription());
        hostValue.setText(datasource.getHost());
        portValue.setText("" + datasource.getPort());
        databaseValue.setText(datasource.getDatabase());
        userValue.setText(datasource.getUser());
        passwordValue
            .setText(datasource.getPassword());
        batchSizeValue.setText("" + datasource.getBatchSize());
        loginTimeoutValue.setText("" + datasource.getLoginTimeout());
        readOnly.setSelected(datasource.isReadOnly());
        autoCommit.setSelected(datasource.isAutoCommit());
        logLevelValues.setSelectedItem(LogLevel.valueOf(datasource.getLogLevel()));
        loggerTypeValues.setSelectedItem(LoggerType.getLoggerType(datasource.getLoggerType()));
        logPathValue.setText(datasource.getLogDirPath());
        // One radio button is selected only when the stored level equals one of the four
        // constants; with any other value the group keeps whatever selection it already had.
        NzSecurityLevel level = NzSecurityLevel.getSecurityLevel(datasource.getSecurityLevel());
        if (level == NzSecurityLevel.preferredUnsecured) {
            preferredUnsecured.setSelected(true);
        } else if (level == NzSecurityLevel.onlyUnsecured) {
            onlyUnsecured.setSelected(true);
        } else if (level == NzSecurityLevel.preferredSecured) {
            preferredSecured.setSelected(true);
        } else if (level == NzSecurityLevel.onlySecured) {
            onlySecured.setSelected(true);
        }
        caCertFileValue.setText(datasource.getCaCertificate());
    }

    /**
     * Reads and checks every field into locals, collecting all messages instead of stopping at the
     * first, so one dialog lists every problem. Only with an empty list are the values written to
     * the datasource, so failed validation leaves it unchanged; the method then returns false
     * after showing the messages.
     */
    private boolean updateDatasource() {
        String _name = null;
        String _description = null;
        String _logDirPath = null;
        String _user = null;
        String _password = null;
        String _database = null;
        String _host = null;
        String level = null;
        LoggerType type = null;
        NzSecurityLevel securityLevel = null;
        // A blank batch size or login timeout field keeps these defaults; the port starts from its
        // default too, but a blank port is reported as an error below.
        int _batchSize = NzDatasource.DefaultValues.DEFAULT_BATCH_SIZE;
        int _loginTimeout = NzDatasource.DefaultValues.DEFAULT_LOGIN_TIMEOUT;
        int _port = NzDatasource.DefaultValues.DEFAULT_PORT;
        boolean _readOnly = false;
        boolean _autoCommit = false;
        List<String> errors = new ArrayList<String>();

        // Validation-Processing
        _name = dsnNameValue.getText().trim();
        if (_name.length() == 0) {
            errors.add("Invalid Datasource name");
        }
        // The duplicate check is skipped when the name equals the datasource's current name
        // ignoring case, so saving an existing entry under its own name passes; any other name
        // Driver already knows is rejected.
        if (!_name.equalsIgnoreCase(datasource.getName()) && Driver.isPresent(_name)) {
            errors.add("Datasource already exists");
        }
        _description = descriptionValue.getText().trim();
        try {
            // The emptiness test trims, but parseInt receives the raw text, so " 5" passes the
            // test, fails parsing and gives the same error message. Zero is accepted; only
            // negative numbers are rejected.
            if (batchSizeValue.getText().trim().length() > 0) {
                _batchSize = Integer.parseInt(batchSizeValue.getText());
                if (_batchSize < 0) {
                    errors.add("Invalid value for Batch Size.");
                }
            }
        } catch (NumberFormatException e) {
            errors.add("Invalid value for Batch Size.");
        }
        // Same rules as batch size: blank keeps the default, zero is accepted, a negative number
        // or unparsable text is an error.
        try {
            if (loginTimeoutValue.getText().trim().length() > 0) {
                _loginTimeout = Integer.parseInt(loginTimeoutValue.getText());
                if (_loginTimeout < 0) {
                    errors.add("Invalid value for Login Timeout.");
                }
            }
        } catch (NumberFormatException e) {
            errors.add("Invalid value for Login Timeout.");
        }
        // Log level and logger type come straight from the combos; they are stored even when
        // logging is OFF and those controls are disabled.
        level = ((LogLevel) logLevelValues.getSelectedItem()).toString();
        _logDirPath = logPathValue.getText().trim();
        type = ((LoggerType) loggerTypeValues.getSelectedItem());
        // User and password are kept exactly as typed, without trimming, unlike the other text
        // fields.
        _user = userValue.getText();
        _password = new String(passwordValue.getPassword());
        _database = databaseValue.getText().trim();
        if (_database.length() == 0) {
            errors.add("Database name not specified.");
        }
        _host = hostValue.getText().trim();
        if (_host.length() == 0) {
            errors.add("Host name not specified");
        }
        // Unlike the other numeric fields, a blank port is an error: "" and "abc" both yield
        // "Invalid value for Port.", and "-1" fails the sign check.
        try {
            if (portValue.getText().trim().length() > 0) {
                _port = Integer.parseInt(portValue.getText());
                if (_port < 0) {
                    errors.add("Invalid value for Port.");
                }
            } else {
                errors.add("Invalid value for Port.");
            }
        } catch (NumberFormatException ex) {
            errors.add("Invalid value for Port.");
        }
        _readOnly = readOnly.isSelected();
        _autoCommit = autoCommit.isSelected();
        // Converts the selected radio button back to a level through the action command
        // createSecurityPanel stored on it.
        securityLevel = NzSecurityLevel.valueOf(group.getSelection().getActionCommand());
        String caCertFile = caCertFileValue.getText();
        // Builds one message from a header line plus one line per error; a blank host and port,
        // for example, give "Errors :" followed by two lines.
        if (errors != null && !errors.isEmpty()) {
            StringBuffer message = new StringBuffer("Errors : \n");
            int size = errors.size();
            for (int i = 0; i < size; i++) {
                message.append(errors.get(i) + "\n");
            }
            Dialogs.showErrorDialog(message.toString(), this);
            errors.clear();
            return false;
        }

        // Processed Attributes
        datasource.setName(_name);
        datasource.setAutoCommit(_autoCommit);
        datasource.setBatchSize(_batchSize);
        datasource.setDatabase(_database);
        datasource.setDescription(_description);
        datasource.setHost(_host);
        datasource.setLogDirPath(_logDirPath);
        datasource.setLoggerType(type.toString());
        datasource.setLoginTimeout(_loginTimeout);
        datasource.setLogLevel(level);
        datasource.setPassword(_password);
        datasource.setPort(_port);
        datasource.setReadOnly(_readOnly);
        datasource.setUser(_user);
        datasource.setSecurityLevel(securityLevel.toString());
        datasource.setCaCertificate(caCertFile);

        return true;
    }

    /**
     * A new datasource is first registered with Driver; if that fails its error has been shown and
     * nothing is saved. Driver.save then persists, and isNew is cleared so later saves of the same
     * object skip registration. An SQLException is shown and returned as false, which keeps the
     * dialog open.
     */
    private boolean save() {
        if (isNew && !addDatasource(datasource)) {
            return false;
        }
        try {
            org.cytevio.Driver.save();
            isNew = false;
            return true;
        } catch (SQLException e) {
            Dialogs.showErrorDialog(e.getMessage(), this);
            return false;
        }
    }

    /**
     * Wraps Driver.addDatasource, turning its SQLException into an error dialog and a false result
     * for save.
     */
    private boolean addDatasource(NzDatasource dsn) {
        try {
            org.cytevio.Driver.addDatasource(dsn);
            return true;
        } catch (SQLException e) {
            Dialogs.showErrorDialog(e.getMessage(), this);
            return false;
        }
    }

    /**
     * Builds the connection tab with absolute positions. Each loop step places one component at
     * (x, y), then either moves right by the component's width plus 10 or starts a new row at x =
     * 21, y + 30. Rows hold two label/field pairs.
     */
    private void createConnectionOptionsPanel() {
        connectionOptionsPanel = new JPanel(null);
        connectionOptionsPanel.setName("Connection Options");
        connectionOptionsPanel.setFocusCycleRoot(true);
        connectionOptionsPanel.setFocusTraversalPolicy(new ConnectionOptionsFocusTraversalPolicy());
        dsnName = createLabel("Data Source",
                              "Name of the data source (Mandatory).", JLabel.RIGHT);
        dsnNameValue = createTextField();
        description = createLabel("Description",
                                  "Description for the data source.", JLabel.RIGHT);
        descriptionValue = createTextField();
        host = createLabel("Host",
                           "Name of the host to connect to (Mandatory).", JLabel.RIGHT);
        hostValue = createTextField();
        port = createLabel("Port",
                           "Port number (Mandatory).", JLabel.RIGHT);
        portValue = createTextField();
        database = createLabel("Database",
                               "Database (Catalog) name (Mandatory).", JLabel.RIGHT);
        databaseValue = createTextField();
        user = createLabel("User",
                           "Username to connect to the database.", JLabel.RIGHT);
        userValue = createTextField();
        password = createLabel("Password",
                               "Password for authentication.", JLabel.RIGHT);
        passwordValue = new JPasswordField();
        passwordValue.setMargin(new Insets(0, 3, 0, 3));
        testConnection =
            createButton("Test Connection",
                         'T',
                         "Tests the connection with the given parameters.");
        // Worked layout: data source at x 21 and 106 and description at 216 and 301 on y 10; host
        // and user on y 40; port and password on y 70; database alone on y 100. Labels are 75 wide
        // and fields 100, so x grows by 85 or 110.
        int x = HORIZENTAL_GAP;
        int y = VERTICAL_GAP;
        boolean nextColumn = false;

        // A step with no matching case keeps the previous nextColumn, so after step 16 ends a row,
        // steps 17 and 18 only move y down and place nothing.
        for (int i = 0; i < 19; i++) {
            Component component = null;
            switch (i) {
                case 0:
                    dsnName.setBounds(x, y, WIDTH - 10, HEIGHT);
                    component = dsnName;
                    nextColumn = true;
                    break;

                case 1:
                    dsnNameValue.setBounds(x, y, WIDTH + 15, HEIGHT);
                    component = dsnNameValue;
                    nextColumn = true;
                    break;

                case 2:
                    description.setBounds(x, y, WIDTH - 10, HEIGHT);
                    component = description;
                    nextColumn = true;
                    break;

                case 3:
                    descriptionValue.setBounds(x, y, (WIDTH + 15), HEIGHT);
                    component = descriptionValue;
                    nextColumn = false;
                    break;

                case 4:
                    host.setBounds(x, y, WIDTH - 10, HEIGHT);
                    component = host;
                    nextColumn = true;
                    break;

                case 5:
                    hostValue.setBounds(x, y, WIDTH + 15, HEIGHT);
                    component = hostValue;
                    nextColumn = true;
                    break;

                case 6:
                    user.setBounds(x, y, WIDTH - 10, HEIGHT);
                    component = user;
                    nextColumn = true;
                    break;

                case 7:
                    userValue.setBounds(x, y, (WIDTH + 15), HEIGHT);
                    component = userValue;
                    nextColumn = false;
                    break;

                case 8:
                    port.setBounds(x, y, WIDTH - 10, HEIGHT);
                    component = port;
                    nextColumn = true;
                    break;

                case 9:
                    portValue.setBounds(x, y, WIDTH + 15, HEIGHT);
                    component = portValue;
                    nextColumn = true;
                    break;

                case 10:
                    password.setBounds(x, y, WIDTH - 10, HEIGHT);
                    component = password;
                    nextColumn = true;
                    break;

                case 11:
                    passwordValue.setBounds(x, y, WIDTH + 15, HEIGHT);
                    component = passwordValue;
                    nextColumn = false;
                    break;

                case 12:
                    database.setBounds(x, y, WIDTH - 10, HEIGHT);
                    component = database;
                    nextColumn = true;
                    break;

                case 13:
                    databaseValue.setBounds(x, y, WIDTH + 15, HEIGHT);
                    component = databaseValue;
                    nextColumn = true;
                    break;

                // Step 14 ends the database row, step 15 skips one empty column (x = 21 + 95 =
                // 116) and step 16 adds 85 + 63 = 148, putting Test Connection at (264, 130), 148
                // wide.
                case 14:
                    nextColumn = false;
                    break;

                case 15:
                    nextColumn = true;
                    break;

                case 16:
                    x += WIDTH + HORIZENTAL_GAP * 3;
                    testConnection.setBounds(x, y, WIDTH * 2 - 22, HEIGHT);
                    component = testConnection;
                    nextColumn = false;
                    break;
            }

            if (nextColumn) {
                // A null component marks an empty slot, which still advances x by the base width
                // plus the gap, 95 pixels.
                int width = (component == null) ? WIDTH : component.getWidth();
                x += (width + VERTICAL_GAP);
            } else {
                x = HORIZENTAL_GAP;
                y += (HEIGHT + VERTICAL_GAP);
            }
        }

        connectionOptionsPanel.add(dsnName);
        connectionOptionsPanel.add(dsnNameValue);
        connectionOptionsPanel.add(description);
        connectionOptionsPanel.add(descriptionValue);
        connectionOptionsPanel.add(host);
        connectionOptionsPanel.add(hostValue);
        connectionOptionsPanel.add(port);
        connectionOptionsPanel.add(portValue);
        connectionOptionsPanel.add(database);
        connectionOptionsPanel.add(databaseValue);
        connectionOptionsPanel.add(user);
        connectionOptionsPanel.add(userValue);
        connectionOptionsPanel.add(password);
        connectionOptionsPanel.add(passwordValue);
        connectionOptionsPanel.add(testConnection);
        connectionOptionsPanel.setFocusCycleRoot(true);
    }

    /**
     * Builds the advanced tab with the same step loop, but labels and controls are all 85 wide and
     * each row holds two pairs, the right pair shifted a further 21 pixels.
     */
    private void createAdvancedOptionsPanel() {
        advancedOptionsPanel = new JPanel(null);
        advancedOptionsPanel.setName("Advanced Options");
        advancedOptionsPanel.setFocusCycleRoot(true);
        advancedOptionsPanel.setFocusTraversalPolicy(new AdvancedOptionsFocusTraversalPolicy());

        batchSize = createLabel("Batch Size",
                                "Batch size for the connection. (Number of rows to be fetched in a cycle) Default - 256.",
                                JLabel.RIGHT);
        batchSizeValue = createTextField();
        loginTimeout = createLabel("Login Timeout",
                                   "Maximum wait time to make a connection. Default - infinite.", JLabel.RIGHT);
        loginTimeoutValue = createTextField();
        readOnly = createCheckBox("Read Only",
                                  "Read Only property for the connection. Default - false.");
        autoCommit = createCheckBox("Auto Commit",
                                    "Auto Commit property for the connection. Default - true.");

        logLevel = createLabel("Log Level",
                               "Log Level for the connection. Default - OFF", JLabel.RIGHT);
        logLevelValues = new JComboBox(LogLevel.values());

        loggerType = createLabel("Logger Type",
                                 "Logger Type used for logging. Default - TEXT", JLabel.RIGHT);
        loggerTypeValues = new JComboBox(LoggerType.values());

        logPath = createLabel("Logger Directory",
                              "Log directory where the log files will be dumped.", JLabel.RIGHT);
        logPathValue = createTextField();
        defaults =
            createButton("Defaults",
                         'D',
                         "Reset the advanced options to default values.");
        // Worked layout: batch size at x 21 and 116 on y 10; step 2 adds 21 so the log level label
        // sits at 232 and its combo at 327. Login timeout and logger type repeat this on y 40, and
        // read only and log directory on y 70.
        int x = HORIZENTAL_GAP;
        int y = VERTICAL_GAP;
        boolean nextColumn = false;

        for (int i = 0; i < 25; i++) {
            Component component = null;
            switch (i) {
                case 0:
                    batchSize.setBounds(x, y, WIDTH, HEIGHT);
                    component = batchSize;
                    nextColumn = true;
                    break;

                case 1:
                    batchSizeValue.setBounds(x, y, WIDTH, HEIGHT);
                    component = batchSizeValue;
                    nextColumn = true;
                    break;

                case 2:
                    x += HORIZENTAL_GAP;
                    logLevel.setBounds(x, y, WIDTH, HEIGHT);
                    component = logLevel;
                    nextColumn = true;
                    break;

                case 3:
                    logLevelValues.setBounds(x, y, WIDTH, HEIGHT);
                    component = logLevelValues;
                    nextColumn = false;
                    break;

                case 4:
                    loginTimeout.setBounds(x, y, WIDTH, HEIGHT);
                    component = loginTimeout;
                    nextColumn = true;
                    break;

                case 5:
                    loginTimeoutValue.setBounds(x, y, WIDTH, HEIGHT);
                    component = loginTimeoutValue;
                    nextColumn = true;
                    break;

                case 6:
                    x += HORIZENTAL_GAP;
                    loggerType.setBounds(x, y, WIDTH, HEIGHT);
                    component = loggerType;
                    nextColumn = true;
                    break;

                case 7:
                    loggerTypeValues.setBounds(x, y, WIDTH, HEIGHT);
                    component = loggerTypeValues;
                    nextColumn = false;
                    break;

                // Steps 8 and 12 skip the label column (x becomes 116), then the check box moves
                // 20 left to x 96 with width 105, so it overlaps the label column.
                case 8:
                    nextColumn = true;
                    break;

                case 9:
                    x -= 20;
                    readOnly.setBounds(x, y, WIDTH + 20, HEIGHT);
                    component = readOnly;
                    nextColumn = true;
                    break;

                case 10:
                    x += HORIZENTAL_GAP;
                    logPath.setBounds(x, y, WIDTH, HEIGHT);
                    component = logPath;
                    nextColumn = true;
                    break;

                case 11:
                    logPathValue.setBounds(x, y, WIDTH, HEIGHT);
                    component = logPathValue;
                    nextColumn = false;
                    break;

                case 12:
                    nextColumn = true;
                    break;

                case 13:
                    x -= 20;
                    autoCommit.setBounds(x, y, WIDTH + 20, HEIGHT);
                    component = autoCommit;
                    nextColumn = true;
                    break;

                // Steps 14 and 15 close the auto commit row; steps 16 to 18 skip three empty
                // columns, 21 + 3 * 95 = 306, so Defaults lands at (306, 130). Steps 20 to 24
                // match no case and only move y down.
                case 14:
                    nextColumn = true;
                    break;

                case 15:
                    nextColumn = false;
                    break;

                case 16:
                case 17:
                case 18:
                    nextColumn = true;
                    break;

                case 19:
                    defaults.setBounds(x, y, WIDTH, HEIGHT);
                    component = defaults;
                    nextColumn = false;
                    break;

            }

            if (nextColumn) {
                int width = (component == null) ? WIDTH : component.getWidth();
                x += (width + VERTICAL_GAP);
            } else {
                x = HORIZENTAL_GAP;
                y += (HEIGHT + VERTICAL_GAP);
            }
        }
        advancedOptionsPanel.add(batchSize);
        advancedOptionsPanel.add(batchSizeValue);
        advancedOptionsPanel.add(loginTimeout);
        advancedOptionsPanel.add(loginTimeoutValue);
        advancedOptionsPanel.add(logLevel);
        advancedOptionsPanel.add(logLevelValues);
        advancedOptionsPanel.add(loggerType);
        advancedOptionsPanel.add(loggerTypeValues);
        advancedOptionsPanel.add(logPath);
        advancedOptionsPanel.add(logPathValue);
        advancedOptionsPanel.add(readOnly);
        advancedOptionsPanel.add(autoCommit);
        advancedOptionsPanel.add(defaults);
    }

    /**
     * Builds the SSL tab: a label with four radio buttons stacked in one column, then a
     * certificate row with a text field and Browse button. Each radio button's action command
     * holds its NzSecurityLevel text, which is how the group's selection is read back.
     */
    private void createSecurityPanel() {
        securityPanel = new JPanel(null);
        securityPanel.setName("SSL Options");
        securityPanel.setFocusCycleRoot(true);
        securityPanel.setFocusTraversalPolicy(new SecurityOptionsFocusTraversalPolicy());

        preferredUnsecured = new JRadioButton("Preferred Unsecured");
        preferredUnsecured.setActionCommand(NzSecurityLevel.preferredUnsecured.toString());
        onlyUnsecured = new JRadioButton("Only Unsecured");
        onlyUnsecured.setActionCommand(NzSecurityLevel.onlyUnsecured.toString());
        preferredSecured = new JRadioButton("Preferred Secured");
        preferredSecured.setActionCommand(NzSecurityLevel.preferredSecured.toString());
        onlySecured = new JRadioButton("Only Secured");
        onlySecured.setActionCommand(NzSecurityLevel.onlySecured.toString());
        group = new ButtonGroup();

        securityLevel = createLabel("Security Level",
                                    "Security level while establishing secured connection. Default - PREFERRED UNSECURED",
                                    JLabel.RIGHT);

        browse = createButton("Browse",
                              'B',
                              "Browse to get Path to CA certificate file.");
        chooser = new JFileChooser();

        caCertFileValue = new JTextField();

        caCertFile = createLabel("Certificate File", "CA certificate to validate server certificate.", JLabel.RIGHT);

        // The group only enforces a single selection; the buttons still have to be added to the
        // panel below to be shown.
        group.add(preferredUnsecured);
        group.add(onlyUnsecured);
        group.add(preferredSecured);
        group.add(onlySecured);
        int x = HORIZENTAL_GAP;
        int y = VERTICAL_GAP;
        boolean nextColumn = false;
        // The label sits at (21, 10) and, being treated as an empty slot, moves x to 116; each
        // radio button then starts at x 116, 170 wide, on y 10, 40, 70 and 100. The certificate
        // label goes at (21, 130), its field at (116, 130) and Browse at 116 + 180 = 296.
        for (int i = 0; i < 25; i++) {
            Component component = null;
            switch (i) {
                case 0:
                    securityLevel.setBounds(x, y, WIDTH, HEIGHT);
                    nextColumn = true;
                    break;
                case 1:
                    nextColumn = false;
                    preferredUnsecured.setBounds(x, y, WIDTH * 2, HEIGHT);
                    component = preferredUnsecured;
                    break;
                case 2:
                    nextColumn = true;
                    break;
                case 3:
                    onlyUnsecured.setBounds(x, y, WIDTH * 2, HEIGHT);
                    nextColumn = false;
                    component = onlySecured;
                    break;
                case 4:
                    nextColumn = true;
                    break;
                case 5:
                    preferredSecured.setBounds(x, y, WIDTH * 2, HEIGHT);
                    component = preferredSecured;
                    nextColumn = false;
                    break;
                case 6:
                    nextColumn = true;
                    break;
                case 7:
                    onlySecured.setBounds(x, y, WIDTH * 2, HEIGHT);
                    component = onlySecured;
                    nextColumn = false;
                    break;
                case 8:
                    caCertFile.setBounds(x, y, WIDTH, HEIGHT);
                    nextColumn = true;
                    break;
                case 9:
                    caCertFileValue.setBounds(x, y, WIDTH * 2, HEIGHT);
                    component = caCertFileValue;
                    nextColumn = true;
                    break;
                case 10:
                    browse.setBounds(x, y, WIDTH, HEIGHT);
                    component = browse;
                    nextColumn = false;
                    break;
            }
            if (nextColumn) {
                int width = (component == null) ? WIDTH : component.getWidth();
                x += (width + VERTICAL_GAP);
            } else {
                x = HORIZENTAL_GAP;
                y += (HEIGHT + VERTICAL_GAP);
            }
        }
        securityPanel.add(securityLevel);
        securityPanel.add(preferredUnsecured);
        securityPanel.add(onlyUnsecured);
        securityPanel.add(preferredSecured);
        securityPanel.add(onlySecured);
        securityPanel.add(caCertFile);
        securityPanel.add(caCertFileValue);
        securityPanel.add(browse);
    }

    /**
     * Builds the bottom row, whose focus policy links back into the tabs.
     */
    private void createButtonPanel() {
        buttonPanel = new JPanel();
        buttonPanel.setLayout(null);
        buttonPanel.setFocusCycleRoot(true);
        buttonPanel.setFocusTraversalPolicy(new ButtonPanelFocusTraversalPolicy());

        ok = createButton("Ok",
                          'O',
                          "Validates and saves the datasource.");
        cancel = createButton("Cancel",
                              'C',
                              "Closes the dialog without saving the data source.");
        help = createButton("Help",
                            'H',
                            "Displays Help dialog.");

        // Each step adds 90 + 21, so Ok, Cancel and Help start at x 63, 174 and 285 and the last
        // ends at 375 inside the 445-pixel panel.
        int width = 90;
        int x = 63;
        int y = VERTICAL_GAP;

        for (int i = 0; i < 3; i++) {
            switch (i) {
                case 0:
                    ok.setBounds(x, y, width, HEIGHT);
                    break;
                case 1:
                    cancel.setBounds(x, y, width, HEIGHT);
                    break;
                case 2:
                    help.setBounds(x, y, width, HEIGHT);
                    break;
            }
            x += width + HORIZENTAL_GAP;
        }
        buttonPanel.add(ok);
        buttonPanel.add(cancel);
        buttonPanel.add(help);
    }

    /**
     * Dispatches by comparing the event's action command with each source's own command; the
     * buttons here set none, so their command is their label text, and the combo reports its own
     * fixed command. Each branch therefore matches one source as long as no two labels are equal.
     */
    public void actionPerformed(ActionEvent e) {
        String action = e.getActionCommand();
        if (action.equals(cancel.getActionCommand())) {
            // After confirmation the edited datasource is dropped so the caller sees null, and the
            // dialog hides through setVisible(false).
            if (Dialogs.showConfirmDialog("Are you sure you want to close ?",
                                          this)) {
                datasource = null;
                setVisible(false);
            }
        } else if (action.equals(testConnection.getActionCommand())) {
            testConnection();
        } else if (action.equals(help.getActionCommand())) {
            // Help text follows the selected tab and repeats that tab's tooltips in one dialog.
            if (mainPage.getSelectedComponent() == connectionOptionsPanel) {
                Dialogs.showHelpDialog("Connection Options \n\nData Source:\nName of the data source (Mandatory).\n\nDescription:\nDescription for the data source.\n\nHost:\nName of the host to connect to (Mandatory).\n\nPort:\nPort number (Mandatory).\n\nDatabase:\nDatabase (Catalog) name (Mandatory).\n\nUser:\nUsername to connect to the database.\n\nPassword:\nPassword for authentication.\n\nTest Connection:\nTests the connection with the given parameters.",
                    this);
            } else if (mainPage.getSelectedComponent() == advancedOptionsPanel) {
                Dialogs.showHelpDialog("Advanced Options \n\nBatch Size:\nBatch size for the connection. (Number of rows to be fetched in a cycle) Default - 256.\n\nLogin Timeout:\nMaximum wait time to make a connection. Default - infinite.\n\nRead Only:\nRead Only property for the connection. Default - false.\n\nAuto Commit:\nAuto Commit property for the connection. Default - true.\n\nLog Level:\nLog Level for the connection. Default - OFF\n\nLogger Type:\nLogger Type used for logging. Default - TEXT\n\nLogger Directory:\nLog directory where the log files will be dumped.",
                    this);
            } else if (mainPage.getSelectedComponent() == securityPanel) {
                Dialogs.showHelpDialog("Security Options \n\nSecurity Level:\nSecurity level while establishing secured connection. Default - PREFERRED UNSECURED\n\nCertificate File:\nCA certificate to validate server certificate.",
                    this);
            }
        } else if (action.equals(ok.getActionCommand())) {
            // updateDatasource runs first, so save never sees unchecked values; the dialog hides
            // only when both succeed and otherwise stays open with the input intact.
            if (updateDatasource() && save()) {
                setVisible(false);
            }
        } else if (action.equals(logLevelValues.getActionCommand())) {
            // Turning logging OFF disables the logger type and directory controls, and the
            // advanced tab's focus policy then skips them.
            LogLevel level = ((LogLevel) logLevelValues.getSelectedItem());
            loggerTypeValues.setEnabled(!level.equals(LogLevel.OFF));
            logPathValue.setEnabled(!level.equals(LogLevel.OFF));
        } else if (action.equals(defaults.getActionCommand())) {
            // Only advanced options are reset, and only in the controls; the datasource changes
            // just when Ok succeeds. The log level is set last, so the event it fires updates the
            // logging controls for the default level.
            batchSizeValue.setText("" + defaultDatasource.getBatchSize());
            loginTimeoutValue.setText("" + defaultDatasource.getLoginTimeout());
            readOnly.setSelected(defaultDatasource.isReadOnly());
            autoCommit.setSelected(defaultDatasource.isAutoCommit());
            loggerTypeValues.setSelectedItem(LoggerType.getLoggerType(defaultDatasource.getLoggerType()));
            logPathValue.setText(defaultDatasource.getLogDirPath());
            logLevelValues.setSelectedItem(LogLevel.valueOf(defaultDatasource.getLogLevel()));
        } else if (action.equals(browse.getActionCommand())) {
            // Only an approved choice replaces the certificate path; cancelling the chooser keeps
            // the current text.
            int result = chooser.showOpenDialog(this);
            if (result == JFileChooser.APPROVE_OPTION) {
                caCertFileValue.setText(chooser.getSelectedFile().getAbsolutePath());
            }
        }
    }

    /**
     * Attempts a real connection from the current field text, without validation and without
     * changing the datasource. User and password go to DriverManager alongside a URL built from
     * host, port, database and the logging and security options.
     */
    private void testConnection() {
        try {
            // A missing driver class is shown in a dialog, and execution still continues to the
            // connection attempt.
            Class.forName("org.cytevio.Driver");

        } catch (ClassNotFoundException cnfe) {
            Dialogs.showErrorDialog(cnfe.getMessage(), this);
        }
        // Blank fields become empty strings; non-blank ones are used as typed, untrimmed.
        String host =
            ((hostValue.getText() != null && hostValue.getText().trim().length() != 0) ? hostValue.getText() : "");
        String port =
            ((portValue.getText() != null && portValue.getText().trim().length() != 0) ? portValue.getText() : "");
        String database =
            ((databaseValue.getText() != null && databaseValue.getText().trim().length() != 0) ? databaseValue.getText()
                : "");
        LogLevel level = (LogLevel) (logLevelValues.getSelectedItem());
        String loglevel = level == null ? "" : "loglevel=" + level.toString();
        NzSecurityLevel securityLevel = NzSecurityLevel.valueOf(group.getSelection().getActionCommand());
        LoggerType type = (LoggerType) loggerTypeValues.getSelectedItem();
        String loggertype = type == null ? "" : "loggertype=" + type.toString();
        String secLevel = securityLevel == null ? "" : "securityLevel=" + securityLevel.toString();
        String caCert = caCertFileValue.getText();
        String cert = (caCert == null || caCert.trim().length() == 0) ? "" : "cacertFile=" + caCert;
        String remote = host + (port.equals("") ? "" : ":" + port);
        String url =
            "jdbc:cytevio://" + remote + "/" + database + ";" + loglevel + ";" + loggertype + ";" + secLevel + ";" +
            cert;
        String user = (userValue.getText() == null ? "" : userValue.getText());
        char[] passwordArr = passwordValue.getPassword();
        // An empty password array becomes the empty string.
        String password = passwordArr.length == 0 ? "" : new String(passwordValue.getPassword());
        Connection connection = null;
        try {
            // Any exception, not only SQLException, is shown together with the driver version; the
            // connection then stays null and the method returns.
            connection = DriverManager.getConnection(url, user, password);
        } catch (Exception ex) {
            Dialogs.showConnectionFailureDialog(
                ex, "Cytevio JDBC Driver Version  : " +
                org.cytevio.Driver.getVersion(), this);
        }
        if (connection == null) {
            return;
        }

        // Metadata is read before closing, and the connection is closed before the success dialog
        // appears, so it is not held open while the user reads it. If reading or closing fails,
        // the error is shown and one more close is tried with its failure ignored.
        try {
            StringBuffer message = new StringBuffer();
            message.append("NPS Product Version: " + connection.getMetaData().getDatabaseProductVersion() + "\n");
            message.append("Cytevio JDBC Driver Version: " + org.cytevio.Driver.getVersion() + "\n");
            connection.close();
            Dialogs.showConnectionSuccessDialog(message.toString(), this);
        } catch (SQLException e) {
            Dialogs.showErrorDialog(e.getMessage(), this);
            try {
                connection.close();
            } catch (SQLException ignored) {
            }
        }
    }

    /**
     * Sets the Tab order on the connection tab: data source, description, host, port, database,
     * user, password, Test Connection, then Ok in the button row. Shift+Tab from the data source
     * field goes to Help, and an unlisted component falls back to the data source field.
     */
    private class ConnectionOptionsFocusTraversalPolicy extends FocusTraversalPolicy {

        public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
            if (aComponent == dsnNameValue) {
                return descriptionValue;
            } else if (aComponent == descriptionValue) {
                return hostValue;
            } else if (aComponent == hostValue) {
                return portValue;
            } else if (aComponent == portValue) {
                return databaseValue;
            } else if (aComponent == databaseValue) {
                return userValue;
            } else if (aComponent == userValue) {
                return passwordValue;
            } else if (aComponent == passwordValue) {
                return testConnection;
            } else if (aComponent == testConnection) {
                return ok;
            }
            return getDefaultComponent(focusCycleRoot);
        }

        public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
            if (aComponent == dsnNameValue) {
                return help;
            } else if (aComponent == descriptionValue) {
                return dsnNameValue;
            } else if (aComponent == hostValue) {
                return descriptionValue;
            } else if (aComponent == portValue) {
                return hostValue;
            } else if (aComponent == databaseValue) {
                return portValue;
            } else if (aComponent == userValue) {
                return databaseValue;
            } else if (aComponent == passwordValue) {
                return userValue;
            } else if (aComponent == testConnection) {
                return passwordValue;
            }
            return getDefaultComponent(focusCycleRoot);
        }

        public Component getDefaultComponent(Container focusCycleRoot) {
            return dsnNameValue;
        }

        public Component getFirstComponent(Container focusCycleRoot) {
            return getDefaultComponent(focusCycleRoot);
        }

        public Component getLastComponent(Container focusCycleRoot) {
            return testConnection;
        }
    }

    /**
     * Sets the Tab order on the advanced tab: batch size, login timeout, read only, auto commit,
     * log level, logger type, log directory, Defaults, then Ok; Shift+Tab from batch size goes to
     * Help.
     */
    private class AdvancedOptionsFocusTraversalPolicy extends FocusTraversalPolicy {

        public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
            Component component;
            if (aComponent == batchSizeValue) {
                component = loginTimeoutValue;
            } else if (aComponent == loginTimeoutValue) {
                component = readOnly;
            } else if (aComponent == readOnly) {
                component = autoCommit;
            } else if (aComponent == autoCommit) {
                component = logLevelValues;
            } else if (aComponent == logLevelValues) {
                component = loggerTypeValues;
            } else if (aComponent == loggerTypeValues) {
                component = logPathValue;
            } else if (aComponent == logPathValue) {
                component = defaults;
            } else if (aComponent == defaults) {
                component = ok;
            } else {
                component = getDefaultComponent(focusCycleRoot);
            }

            // skip disabled components
            if (component.isEnabled()) {
                return component;
            }
            // A disabled candidate is not returned; the search continues from it, so with logging
            // OFF the step after the log level combo passes both logging controls and lands on
            // Defaults.
            return getComponentAfter(focusCycleRoot, component);

        }

        public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
            Component component;
            if (aComponent == batchSizeValue) {
                component = help;
            } else if (aComponent == loginTimeoutValue) {
                component = batchSizeValue;
            } else if (aComponent == readOnly) {
                component = loginTimeoutValue;
            } else if (aComponent == autoCommit) {
                component = readOnly;
            } else if (aComponent == logLevelValues) {
                component = autoCommit;
            } else if (aComponent == loggerTypeValues) {
                component = logLevelValues;
            } else if (aComponent == logPathValue) {
                component = loggerTypeValues;
            } else if (aComponent == defaults) {
                component = logPathValue;
            } else {
                component = getDefaultComponent(focusCycleRoot);
            }

            if (component.isEnabled()) {
                return component;
            }
            // The backward search skips disabled controls the same way, so from Defaults it
            // reaches the log level combo when logging is OFF.
            return getComponentBefore(focusCycleRoot, component);
        }

        public Component getDefaultComponent(Container focusCycleRoot) {
            return batchSizeValue;
        }

        public Component getFirstComponent(Container focusCycleRoot) {
            return batchSizeValue;
        }

        public Component getLastComponent(Container focusCycleRoot) {
            return defaults;
        }
    }

    /**
     * Sets the Tab order on the SSL tab: the four radio buttons top to bottom, the certificate
     * field, Browse, then Ok; Shift+Tab from the first radio button goes to Help. Forward from an
     * unlisted component restarts at the first radio button, while backward from one returns null.
     */
    private class SecurityOptionsFocusTraversalPolicy extends FocusTraversalPolicy {

        @Override
        public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
            if (aComponent == preferredUnsecured) {
                return onlyUnsecured;
            } else if (aComponent == onlyUnsecured) {
                return preferredSecured;
            } else if (aComponent == preferredSecured) {
                return onlySecured;
            } else if (aComponent == onlySecured) {
                return caCertFileValue;
            } else if (aComponent == caCertFileValue) {
                return browse;
            } else if (aComponent == browse) {
                return ok;
            }
            return getDefaultComponent(focusCycleRoot);
        }

        @Override
        public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
            if (aComponent == browse) {
                return caCertFileValue;
            } else if (aComponent == caCertFileValue) {
                return onlySecured;
            } else if (aComponent == onlySecured) {
                return preferredSecured;
            } else if (aComponent == preferredSecured) {
                return onlyUnsecured;
            } else if (aComponent == onlyUnsecured) {
                return preferredUnsecured;
            } else if (aComponent == preferredUnsecured) {
                return help;
            }
            return null;
        }

        @Override
        public Component getDefaultComponent(Container focusCycleRoot) {
            return preferredUnsecured;
        }

        @Override
        public Component getFirstComponent(Container focusCycleRoot) {
            return preferredUnsecured;
        }

        @Override
        public Component getLastComponent(Container focusCycleRoot) {
            return browse;
        }

    }

    /**
     * Links the button row back into the tabs: Tab from Help goes to the tab pane, whose
     * focusGained passes focus into the selected tab, and Shift+Tab from Ok returns to the last
     * control of whichever tab is selected.
     */
    private class ButtonPanelFocusTraversalPolicy extends FocusTraversalPolicy {

        public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
            if (aComponent == ok) {
                return cancel;
            } else if (aComponent == cancel) {
                return help;
            } else if (aComponent == help) {
                return mainPage;
            }
            return getDefaultComponent(focusCycleRoot);
        }

        public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
            if (aComponent == help) {
                return cancel;
            } else if (aComponent == cancel) {
                return ok;
            } else if (aComponent == ok) {
                if (mainPage.getSelectedComponent() == connectionOptionsPanel) {
                    return testConnection;
                } else if (mainPage.getSelectedComponent() == advancedOptionsPanel) {
                    return defaults;
                } else if (mainPage.getSelectedComponent() == securityPanel) {
                    return browse;
                }
                return getDefaultComponent(focusCycleRoot);
            }
            return getDefaultComponent(focusCycleRoot);
        }

        public Component getDefaultComponent(Container focusCycleRoot) {
            return ok;
        }

        public Component getFirstComponent(Container focusCycleRoot) {
            return ok;
        }

        public Component getLastComponent(Container focusCycleRoot) {
            return help;
        }
    }

    /**
     * Turns focus that lands on a container into focus on a control: the tab pane passes it to its
     * selected panel, and each panel to its first control. A text field gaining focus has all its
     * text selected, so typing replaces the value.
     */
    public void focusGained(FocusEvent e) {
        JComponent component = (JComponent) e.getSource();
        if (component == mainPage) {
            // The tab pane holds only the three JPanels added in init, so the cast to JComponent
            // holds.
            JComponent selectedComponent = (JComponent) mainPage.getSelectedComponent();
            if (selectedComponent != null) {
                selectedComponent.grabFocus();
            }
        } else if (component == connectionOptionsPanel) {
            dsnNameValue.grabFocus();
        } else if (component == advancedOptionsPanel) {
            batchSizeValue.grabFocus();
        } else if (component == securityPanel) {
            preferredUnsecured.grabFocus();
        }

        if (component instanceof JTextComponent) {
            ((JTextComponent) component).selectAll();
        }
    }

    public void focusLost(FocusEvent e) {}

    /**
     * Adds a 3-pixel inner margin on the left and right; the password field gets the same margin
     * in createConnectionOptionsPanel.
     */
    public JTextField createTextField() {
        JTextField field = new JTextField();
        field.setMargin(new Insets(0, 3, 0, 3));
        return field;
    }

    /**
     * The mnemonic is a char widened to int; for the letters used here it equals the key code of
     * that letter. The tooltip ends up as the given text because the second setToolTipText
     * replaces the first.
     */
    private JButton createButton(String name, int mnemonic, String tooltip) {
        JButton button = new JButton(name);
        button.setToolTipText(name);
        button.setMnemonic(mnemonic);
        button.setToolTipText(tooltip);
        return button;
    }

    /**
     * Right-to-left orientation places the text before the box, so the text stands on the left
     * like the right-aligned labels elsewhere.
     */
    private JCheckBox createCheckBox(String name, String tooltip) {
        JCheckBox box = new JCheckBox(name);
        box.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        box.setToolTipText(tooltip);
        return box;
    }

    /**
     * Labels on all tabs are created right-aligned, so their text sits next to the control that
     * follows.
     */
    private JLabel createLabel(String name, String tooltip, int horzAlignment) {
        JLabel label = new JLabel(name);
        label.setToolTipText(tooltip);
        label.setHorizontalAlignment(horzAlignment);
        return label;
    }

    /**
     * After the modal dialog closes, returns the edited datasource, or null if it was cancelled or
     * closed with confirmation; before the first show it is also null.
     */
    public NzDatasource getDatasource() {
        return datasource;
    }
}
