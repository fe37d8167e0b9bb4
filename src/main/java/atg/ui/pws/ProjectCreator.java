package atg.ui.pws;

import atg.core.util.ArraySorter;
import atg.ui.common.DevApp;
import atg.ui.common.DevComboBox;
import atg.ui.common.DevLabel;
import atg.ui.common.DevOptionPane;
import atg.ui.common.DevTextField;
import atg.ui.common.Picker;
import atg.ui.common.UIUtilities;
import atg.ui.common.model.ProjectModel;
import atg.ui.pws.model.PWSClient;
import atg.ui.pws.model.ProjectCreationException;
import atg.ui.repository.model.RepositoryItemNode;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * The ProjectCreator class is a method for creating new projects.
 */
public class ProjectCreator extends Picker implements ActionListener {

  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/ui/pws/ProjectCreator.java#3 $$Change: 1174377 $";

  /**
   * The smallest size recordSize will remember. For example, 150x300 is ignored and 200x200 is
   * kept.
   */
  private static final int MIN_WIDTH = 200;
  private static final int MIN_HEIGHT = 200;
  private static final int LABEL_TOP_INSET = 6;
  private static final int EMPTY_BORDER_WIDTH = 6;
  /**
   * These labels are resolved once when the class loads. A key missing from every PWS bundle gives
   * null.
   */
  private static final String PROJECT_TYPE_LABEL
    = PWSResources.getString("projectTypeLabel");
  private static final String PROJECT_NAME_LABEL
    = PWSResources.getString("projectNameLabel");
  private static final String PROJECT_CREATOR_TITLE
    = PWSResources.getString("projectCreateTitle");
  private static final String PROJECT_CREATION_ERROR_TITLE
    = PWSResources.getString("projectCreationErrorTitle");
  private static final String PROJECT_CREATION_ERROR
    = PWSResources.getString("projectCreationError");
  private static final String PROJECT_NO_TYPES_ERROR_TITLE
    = PWSResources.getString("projectNoTypesErrorTitle");
  private static final String PROJECT_NO_TYPES_ERROR
    = PWSResources.getString("projectNoTypesError");
  private static final String PROJECT_CREATE_WORKFLOW_ERROR
    = PWSResources.getString("workflowAccessError");


  private PWSClient mPWSClient;

  // Remember where the user last put the dialog
  private static Dimension mSize = UIUtilities.parseEncodedSize(
                                           PWSResources.getString("defaultProjectCreatorSize"));
  private static Point mLocation;

  private RepositoryItemNode mProject;

  DevComboBox mTypeComboBox;
  DevTextField mProjectName;


  /**
   * Constructs a new <code>ProjectCreator</code> object with a Frame parent.
   * @param pFrame  a Frame reference.
   * @param pModel  a ProjectModel.
   */
  public ProjectCreator(Frame pFrame, ProjectModel pModel) {
    super(pFrame, pModel);
    init();
  }

  /**
   * Constructs a new <code>ProjectCreator</code> object with a Dialog parent.
   * @param pDialog  a Dialog reference.
   * @param pModel  a ProjectModel.
   */
  public ProjectCreator(Dialog pDialog, ProjectModel pModel) {
    super(pDialog, pModel);
    init();
  }

  /**
   * Performs component initialization for both constructors.
   */
  private void init(){
    // Depends on PWSTools having registered the PWS_CLIENT tool on this model.
    mPWSClient =(PWSClient) getProjectModel().getTool(PWSTools.PWS_CLIENT);
    // Set up the ProjectCreator attributes.
    setTitle(PROJECT_CREATOR_TITLE);
    Border TopInsetBorder = BorderFactory.createEmptyBorder(LABEL_TOP_INSET,EMPTY_BORDER_WIDTH,
                                                            EMPTY_BORDER_WIDTH,EMPTY_BORDER_WIDTH);
    Insets labelTopInset = new Insets(LABEL_TOP_INSET,EMPTY_BORDER_WIDTH,0,0);
    JPanel ProjectPanel = new JPanel(new GridBagLayout());

    // Get the project types from the PWS client.
    String[] types = mPWSClient.getProjectTypes();
    // The types are shown in string order.
    types = (String[])ArraySorter.sort(types, ArraySorter.STRING_ORDER);
    DevLabel typeLabel = new DevLabel(PROJECT_TYPE_LABEL);
    DevLabel nameLabel = new DevLabel(PROJECT_NAME_LABEL);
    // Add the comboBox & textField for Project
    if (types != null && types.length > 0)
      mTypeComboBox = new DevComboBox(types);
    else
      mTypeComboBox = new DevComboBox();
    mProjectName = new DevTextField();
    // Grid layout: column 0 holds the labels and column 1 the inputs. Row 0 is the type and row 1
    // is the name, each with 5/10 pixel insets. Only the name field stretches horizontally.
    ProjectPanel.add(typeLabel, new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,
               GridBagConstraints.NONE,new Insets(5,10,5,10), 0,0));
    ProjectPanel.add(nameLabel, new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.WEST,
               GridBagConstraints.NONE,new Insets(5,10,5,10), 0,0));
    ProjectPanel.add(mTypeComboBox, new GridBagConstraints(1,0,1,1,.5,.25,GridBagConstraints.WEST,
               GridBagConstraints.NONE,new Insets(5,10,5,10), 0,0));
    ProjectPanel.add(mProjectName, new GridBagConstraints(1,1,1,1,.5,.25,GridBagConstraints.CENTER,
               GridBagConstraints.HORIZONTAL,new Insets(5,10,5,10), 0,0));

    // Add the mainPanel to the ProjectCreator.
    addComponent(0,1,1,1,100.0,100.0,ProjectPanel);
    // The button panel goes in row 3, below the content panel at row 1.
    createButtonPanel(0,3,1,1,"newProjectHelpID");

    // OK starts out enabled. Input is checked only when validatePicker runs.
    updateOkState();
  }

  // ------------------------------------
  // Overrides from Picker
  // ------------------------------------

  /**
   * Checks that a project type is selected and a name entered, then creates the project.
   * @return  true if the project was created.
   */
  public boolean validatePicker() {
    // Enforce selection
    if (mTypeComboBox.getSelectedItem() == null) {
      DevOptionPane.showMessageDialog(DevApp.getMainFrame(), PROJECT_NO_TYPES_ERROR,
                                      PROJECT_NO_TYPES_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // -- Steps to create new Project.
    String projectName = mProjectName.getText();
    // An empty name keeps the dialog open without showing any message.
    if (projectName == null || projectName.length() ==0) {
      return false;
    }
    // The project is created inside validation, so a true result means it already exists on the
    // server.
    mProject = mPWSClient.createProject(mTypeComboBox.getSelectedString(), projectName);

    // A null result from createProject counts as failure and keeps the dialog open. getProject
    // then returns null.
    if (mProject == null) {
      return false;
    }
    return true;
  }

  // ------------------------------------
  // Private methods
  // ------------------------------------

  /**
   * Enable the OK button.
   */
  private void updateOkState () {
    getOkButton().setEnabled(true);
  }


  // ------------------------------------
  // Implement ActionListener
  // ------------------------------------
  public void actionPerformed (ActionEvent evt) {
    updateOkState();
  }

  // ------------------------------------
  // Public methods
  // ------------------------------------

  /**
   * Get the project represented by the values chosen by the ProjectCreator the user selected.
   * @return  the RepositoryItemNode of the project.
   */
  public RepositoryItemNode getProject () {
    return mProject;
  }

  /**
   * This is a convenience mechanism to use the ProjectCreator.
   * @param pParent  parent dialog.
   * @param pModel   the project model this dialog belongs to.
   * @return  the creator if the user confirmed it, otherwise null.
   */
  public static ProjectCreator createProject(Window pParent, ProjectModel pModel) {
    ProjectCreator creator = null;

    try {
      // Any parent that is not a Frame is treated as a Dialog.
      if (pParent instanceof Frame) {
        creator = new ProjectCreator((Frame)pParent, pModel);
      } else {
        creator = new ProjectCreator((Dialog)pParent, pModel);
      }
      // Reuses the last recorded size. The first dialog is centred through positionDialog, and
      // later dialogs reopen where the last one was.
      creator.setSize(mSize);
      if (mLocation != null) {
        creator.setLocation(mLocation);
      } else {
        UIUtilities.positionDialog(creator);
      }

    } catch (Exception e) {
      e.printStackTrace();
      if (creator == null) {
        return null;
      }
    }

    creator.show();

    // Size and location are recorded after show() returns, whether the user confirmed or
    // cancelled.
    recordSize(creator.getSize());
    recordLocation(creator.getLocation());

    if (creator.isOk()) {
      return creator;
    } else {
      return null;
    }
  }

  /**
   * Remember the user's last-used <code>Dimension</code> so it can be used as the default.
   * @param pSize  a Dimension with the valid width and height numbers.
   */
  public static void recordSize (Dimension pSize) {
    // Both dimensions must meet the minimum, otherwise the previous size is kept.
    if (pSize.width >= MIN_WIDTH && pSize.height >= MIN_HEIGHT)
      mSize = pSize;
  }

  /**
   * Remember the user's last-used <code>Point</code> so it can be used as the default.
   * @param pLocation  a Point with valid dialog position coordinates.
   */
  public static void recordLocation (Point pLocation) {
    // Any location is kept, with no bounds check.
    mLocation = pLocation;
  }


  /**
   * Accessor for the recorded Size.
   * @return  current recorded dimension size.
   */
  public static Dimension getRecordedSize () {
    return mSize;
  }

  /**
   * Accessor for the recorded Location.
   * @return  current recorded location.
   */
  public static Point getRecordedLocation () {
    return mLocation;
  }


  /**
   * Show a message dialog with an error message.
   * @param pException is the exception causing this error.
   */
  public static void showErrorMessage(ProjectCreationException pException){
    // Shows the fixed workflowAccessError text under the creation error title. Nothing from
    // pException is displayed.
    DevOptionPane.showMessageDialog(null, PROJECT_CREATE_WORKFLOW_ERROR,
                   PROJECT_CREATION_ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
}
}
