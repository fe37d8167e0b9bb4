/*
 * Shows a dialog in which the user either picks a project from a paged list or chooses no project,
 * and turns that choice into a layer string. A ProjectPickerPanel on one card of a CardLayout
 * holds the list, and a label on the other card stands for the no-project choice. Two radio
 * buttons switch between the cards and set mNoProject. getLayer runs the whole cycle: it loads the
 * list, sizes and places the dialog, shows it, keeps the size and location in static fields for
 * later pickers, and then maps the answer to a layer.
 */
package atg.ui.pws;

import atg.ui.common.DevApp;
import atg.ui.common.DevLabel;
import atg.ui.common.DevRadioButton;
import atg.ui.common.Picker;
import atg.ui.common.UIUtilities;
import atg.ui.hub.Hub;
import atg.ui.pws.model.PWSClient;
import atg.ui.repository.model.RepositoryItemNode;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * An implementation of atg.ui.common.Picker for picking PWS project layers.
 */
public class ProjectPicker extends Picker {

  //-------------------------------------
  ///////  Class Variables  ///////
  //-------------------------------------

  public static final String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/ui/pws/ProjectPicker.java#3 $$Change: 1174377 $";

  //
  // Minimum sizes for the dialog box
  //
  private static final int MIN_WIDTH = 200;
  /**
   * Smallest size in pixels that getLayer will remember for the next picker; a smaller final size
   * is ignored.
   */
  private static final int MIN_HEIGHT = 200;

  /**
   * The width of the empty border around the entire panel
   */
  private static final int EMPTY_BORDER_WIDTH = 6;

  /**
   * Shared by all pickers: it starts from the encoded default size in the resources and is
   * replaced by the last dialog size that met the minimums.
   */
  private static Dimension mSize = UIUtilities.parseEncodedSize(PWSResources.getString("defaultSize"));

  private static final String INITIAL_MESSAGE = PWSResources.getString("pickerInitialMessage");

  /**
   * This is kept around between ProjectPicker instances to preserve the location of the dialog box
   */
  private static Point mLocation = null;

  //-------------------------------------
  ///////  Instance Variables  ///////
  //-------------------------------------

  private PWSClient mPWSClient;

  private ProjectPickerPanel mProjectPickerPanel;
  private JPanel mCardPanel;
  private CardLayout mCardLayout;

  /**
   * Card names used to switch mCardPanel between the project list and the no-project label.
   */
  static final String PROJECT_PICKER_PANEL = "pickProject";
  static final String NO_PROJECT_PANEL = "noProject";

  private static final String PICKER_TITLE = PWSResources.getString("projectPickerTitle");
  private static final String NO_PROJECT_LABEL = PWSResources.getString("noProjectLabel");
  private static final String PICK_PROJECT_RADIO_LABEL = PWSResources.getString("pickProjectRadioLabel");
  private static final String NO_PROJECT_RADIO_LABEL = PWSResources.getString("noProjectRadioLabel");

  static final Icon BLANK_IMAGE = DevApp.getResourceIcon("stepNonArrowIcon");

  //
  // If non-null, getProject() returns this instead of the project selected in the panel
  //
  private RepositoryItemNode mCreatedProject;

  /**
   * Set by the radio buttons; while true, getProject reports no project whatever row the list has
   * selected.
   */
  private boolean mNoProject = false;

  private DevRadioButton mNoProjectButton;

  //-------------------------------------
  ///////  Constructors  ///////
  //-------------------------------------

  public ProjectPicker ( ) {
    super(UIUtilities.getFrame(), DevApp.getGlobalApp().getProjectModel());

    init();
  }


  protected void init ( ) {
    // Tool lookup by name; getLayer later needs this client to convert the picked project into a
    // layer.
    mPWSClient = (PWSClient) getProjectModel().getTool("pwsClient");

    // Dialog title
    setTitle(PICKER_TITLE);

    // Create a panel for the main body of the picker. This panel lets you pick projects from a list.
    //
    Border emptyBorder = BorderFactory.createEmptyBorder(6, ProjectPicker.EMPTY_BORDER_WIDTH, ProjectPicker.EMPTY_BORDER_WIDTH,
                       ProjectPicker.EMPTY_BORDER_WIDTH);

    mProjectPickerPanel = new ProjectPickerPanel(getProjectModel());


    // OK starts disabled because no row is selected yet; the listeners below enable it once the
    // current choice is usable.
    getOkButton().setEnabled(false);

    // Double-clicking acts like pressing OK, but only while some row is selected, so a double
    // click never confirms an empty selection.
    mProjectPickerPanel.getProjectList().addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        JList list = (JList)e.getSource();
        if (e.getClickCount() == 2) {
          if (list.getSelectedIndex() != -1) {
            Action ok = ProjectPicker.this.getOkAction();
            ok.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
          }
        }
      }
    });


    mProjectPickerPanel.addListSelectionListener(
      new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent pEvent) {
            // Don't do anything if the event is an intermediate change.
            if (pEvent.getValueIsAdjusting()) {
              return;
            }
            //
            // See if we can enable the OK button
            //
            getOkButton().setEnabled(getProject() != null);
          }
        });

    DevLabel noProjectLabel = new DevLabel(NO_PROJECT_LABEL);

    mCardLayout = new CardLayout();
    mCardPanel = new JPanel(mCardLayout);

    mCardPanel.add(mProjectPickerPanel, PROJECT_PICKER_PANEL);
    mCardPanel.add(noProjectLabel, NO_PROJECT_PANEL);
    // The list card is shown first to match the pick-project radio button, which starts selected.
    mCardLayout.show(mCardPanel, PROJECT_PICKER_PANEL);

    JPanel radioPanel = new JPanel();

    ButtonGroup buttonGroup = new ButtonGroup();

    DevRadioButton pickProjectButton = new DevRadioButton(PICK_PROJECT_RADIO_LABEL, true, 1);
    pickProjectButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent pEvent) {
        mNoProject = false;
        mCardLayout.show(mCardPanel, PROJECT_PICKER_PANEL);
        // Switching back to the list enables OK only if a row is still selected, since the list
        // keeps its selection while its card is hidden.
        getOkButton().setEnabled(getProject() != null);

      }
    });

    mNoProjectButton = new DevRadioButton(NO_PROJECT_RADIO_LABEL, false, 1);
    mNoProjectButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent pEvent) {
        mNoProject = true;
        mCardLayout.show(mCardPanel, NO_PROJECT_PANEL);
        // Choosing no project is a complete answer on its own, so OK is enabled without any
        // selection.
        getOkButton().setEnabled(true);
      }
    });

    radioPanel.add(pickProjectButton);
    radioPanel.add(mNoProjectButton);

    buttonGroup.add(pickProjectButton);
    buttonGroup.add(mNoProjectButton);

    JPanel outerPanel = new JPanel(new BorderLayout());
    outerPanel.setBorder(emptyBorder);
    outerPanel.add(mCardPanel, BorderLayout.CENTER);
    outerPanel.add(radioPanel, BorderLayout.NORTH);

    // The picker body goes in row 1 of the superclass layout, and the button panel goes in row 3.
    addComponent(0, 1, 1, 1, 100.0, 100.0, outerPanel);

    // Create the button panel
    createButtonPanel(0 /*x*/, 3 /*y*/, 1 /*w*/, 1 /*h*/, "projectPickerHelpID");
  }

  public void initializeProjectList() {
    this.mProjectPickerPanel.initialize();
  }

  /**
   * Override Picker.createActionButtons()
   */
  protected void createActionButtons (JComponent pParent) {

    // One row, two columns and a 5-pixel gap: GridLayout gives the action buttons equal widths,
    // and the right-aligned FlowLayout below pushes the group to the right edge.
    JPanel gridPanel = new JPanel(new GridLayout(1, 2, 5, 0));

    // This panel is used so the grid panel display will be something like it would look if the number of buttons
    // was different (doesn't have to be 2)
    JPanel boxPanel = new JPanel();
    boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.X_AXIS));

    addActionButtons(gridPanel);
    boxPanel.add(gridPanel);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttonPanel.add(boxPanel);

    pParent.add(buttonPanel, BorderLayout.CENTER);
  }

  protected PWSClient getPWSClient ( ) {
    return mPWSClient;
  }

  /**
   * Returns the currently selected project.
   */
  public RepositoryItemNode getProject(){
    // Order of precedence: the no-project choice, then a created project, then the panel's
    // selected row, which is null when nothing is selected.
    if (mNoProject) {
      return null;
    }
    if (mCreatedProject != null) {
      return mCreatedProject;
    }
    return mProjectPickerPanel.getProject();
  }


  /**
   * Returns the currently selected layer.
   */
  public String getLayer ( ) {
    // Reloads the first batch of projects on every call, so a reused picker starts again from the
    // beginning of the list.
    initializeProjectList();

    setSize(mSize);
    // A location remembered from an earlier picker wins; only a picker with no remembered location
    // is placed by UIUtilities.
    if (mLocation != null)
      setLocation(mLocation);
    else
      UIUtilities.positionDialog(this);

    show();

    // Reads the size the dialog has after show() returns; for example, 150 by 300 is dropped
    // because the width is under MIN_WIDTH, so mSize stays as it was.
    Dimension d = this.getSize();
    if ((d.width >= MIN_WIDTH) && (d.height >= MIN_HEIGHT)) {
      mSize = d;
    }
    mLocation = getLocation();

    // Returns Hub.NO_LAYER_SELECTED for the no-project choice, the project's layer when a project
    // was picked, and null on cancel or when no project was picked.
    if (this.isOk()) {

      if (mNoProjectButton.isSelected())
        return Hub.NO_LAYER_SELECTED;

      RepositoryItemNode pickedProject = null;

      if (mCreatedProject != null) {
        pickedProject = mCreatedProject;
      }
      else {
        pickedProject = mProjectPickerPanel.getProject();
      }

      if (pickedProject != null) {
        // The project's repository id is saved as the default project before the conversion, so
        // the preference is stored whatever the layer lookup returns.
        PWSTools.getPWSPreferences().setDefaultProjectId(pickedProject.getRepositoryId());
        PWSTools.getPWSPreferences().save();

        // Convert to layer:
        return mPWSClient.getLayerFromProject(pickedProject);
      }
    }

    return null;
  }

  public String getLayerDisplayName( )
  {
    // Uses the same order of checks as getLayer, but returns a name instead of a layer and saves
    // no preference.
    if (mNoProjectButton.isSelected()) {
      return Hub.NO_LAYER_SELECTED;
    }
    
    
    if (mCreatedProject != null) {
      return mCreatedProject.getName();
    }

    return mProjectPickerPanel.getProject().getName();
  }



  /**
   * Returns the project that getLayer would convert, without showing the dialog or saving the
   * default project id.
   */
  public RepositoryItemNode getLayerProject() {
    if (mNoProjectButton.isSelected()) {
      return null;
    }

    if (mCreatedProject != null) {
      return mCreatedProject;
    }

    return mProjectPickerPanel.getProject ();
  }
}
