package atg.ui.pws.task;

import atg.ui.common.DevLabel;
import atg.ui.common.DevRadioButton;
import atg.ui.common.DevResourceBundle;
import atg.ui.common.DevUnderlinePanel;
import atg.ui.common.UIUtilities;
import atg.ui.common.UnderlinedLabel;
import atg.ui.hub.Hub;
import atg.ui.hub.task.AbstractTask;
import atg.ui.pws.model.PWSClient;
import atg.ui.xuill.Xuill;
import atg.xcl.XclContext;
import atg.xcl.XclTemplate;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A task that implements a PWS current process
 */
public class CurrentProcessTask extends AbstractTask {
  // -----------------------------------------------------------------------
  // CONSTANTS
  // -----------------------------------------------------------------------

  /**  Our class version */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/ui/pws/task/CurrentProcessTask.java#3 $$Change: 1174377 $";

  /**  Our resources */
  public static DevResourceBundle RESOURCES = DevResourceBundle
          .getBundle("atg.ui.pws.task.CurrentProcessTaskResources");

  /**  Card names */
  public static final String ASSETS_CARD = RESOURCES.getString("assetsButton.text");

  /**  Process name */
  public static final String PROJECT_NAME = RESOURCES.getString("projectName.format");

  // -----------------------------------------------------------------------
  // MEMBER VARIABLES
  // -----------------------------------------------------------------------

  private String mClientKey;

  private PWSClient mClient;
  
  private JComponent mPanel;

  /**
   * The template is shared by all instances and loaded once. Each task still builds its own
   * context from it.
   */
  private static XclTemplate sMenuTemplate;

  private XclContext mMenuDefinition;
  
  private DevLabel mProcessNameLabel;
  
  private DevRadioButton mAssetsButton;
  
  private ProcessAssetsPanel mAssetsPanel;
  
  private JPanel mCardPanel;
    
  private CardLayout mCardLayout;

  /**
   * This tells startTask whether this is the first start since creation or destroy.
   */
  private boolean mStarted;

  // -----------------------------------------------------------------------
  // CONSTRUCTORS
  // -----------------------------------------------------------------------

  /**
   * Creates a current process task.
   *
   * @param pTaskKey the task's key
   * @param pClientKey the client key
   */
  public CurrentProcessTask(String pTaskKey, String pClientKey) {
    super(pTaskKey);
    mClientKey = pClientKey;
  }

  // -----------------------------------------------------------------------
  // TASK METHODS
  // -----------------------------------------------------------------------

  /**
   * Cleans up the task.
   */
  public void destroy() {
    // Clearing these makes getComponent and getMenuDefinition rebuild on next use. Resetting
    // mStarted stops the next startTask from refreshing a panel that is gone.
    mPanel = null;
    mMenuDefinition = null;
    mStarted = false;
    super.destroy();
  }

  /**
   * Lets the task know that it is getting started, and wants to do some
   * initialization now.
   */
  public void startTask() {
    PWSClient client = getClient();
    
    //
    // If the task has been started before and the
    // current project's asset list is dirty, do a refresh
    //
    if (mStarted && client.isCurrentProjectAssetListDirty())
      refresh();

    // The dirty flag is cleared even on the first start, when no refresh runs here. The list is
    // loaded by createPanel through getComponent instead.
    client.setCurrentProjectAssetListDirty(false);
      
    mStarted = true;
  }


  /**
   * Returns the task component to add to the hub.
   *
   * @return the component to add to the hub.
   */
  public JComponent getComponent() {
    // The panel is built once, on first request.
    if (mPanel == null)
      mPanel = createPanel();

    return mPanel;
  }

  /**
   * Returns the menus for the task.
   *
   * @return the menu definitions for this task.
   */
  public XclContext getMenuDefinition() {
    if (mMenuDefinition != null)
      return mMenuDefinition;

    // The task is put into the context before the shared template fills it in.
    mMenuDefinition = new XclContext();
    mMenuDefinition.putElement("Task", this);
    if (sMenuTemplate == null)
      sMenuTemplate = Xuill.getTemplate("atg.ui.pws.task.CurrentProcessTaskMenu");

    sMenuTemplate.buildContext(mMenuDefinition);
    return mMenuDefinition;
  }


  // -----------------------------------------------------------------------
  // Utility Methods
  // -----------------------------------------------------------------------

  /* Creates the main panel for the project.
   */
  private JComponent createPanel() {
    //
    // Process name label.
    //
    mProcessNameLabel = new UnderlinedLabel(" ");

    //
    // Process name header
    //
    DevUnderlinePanel fillerPanel = new DevUnderlinePanel();
    fillerPanel.setBackground(Color.white);
    GridBagLayout fillerPanelGridBagLayout = new GridBagLayout();
    fillerPanel.setLayout(fillerPanelGridBagLayout);
    // RELATIVE gridx with gridy 0 places the header pieces left to right in one row. A weightx of
    // 0 keeps the name label at its natural width.
    GridBagConstraints fillerPanelConstraints = new GridBagConstraints(GridBagConstraints.RELATIVE,
        0,                                 //int gridx, int gridy,
        1, 1,                              //int gridwidth, int gridheight,
        0.0, 0.0,                          //double weightx, double weighty,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, //int anchor, int fill,
        new Insets(0, 0, 0, 0),            //Insets insets,
        0, 0                               //int ipadx, int ipady
    );
    fillerPanel.add(mProcessNameLabel, fillerPanelConstraints);

    UnderlinedLabel fillerLabel2 = new UnderlinedLabel(" ");

    // GridBagLayout copies the constraints when a component is added, so changing this object does
    // not affect the label already added. With weight 5.0 and REMAINDER, the filler takes the
    // spare width.
    fillerPanelConstraints.weightx = 5.0;
    fillerPanelConstraints.anchor = GridBagConstraints.CENTER;
    fillerPanelConstraints.gridwidth = GridBagConstraints.REMAINDER;
    fillerPanel.add(fillerLabel2, fillerPanelConstraints);

    //
    // View buttons before main panel
    //
    mAssetsButton = new DevRadioButton();
    mAssetsButton.setBackground(Color.white);
    mAssetsButton.setText(ASSETS_CARD);
    mAssetsButton.setStyleUnderlined();
    // This is the only button in the group, so it stays selected.
    mAssetsButton.setSelected(true);

    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(mAssetsButton);
    
    DevUnderlinePanel northPanel = new DevUnderlinePanel();
    northPanel.setBackground(Color.white);
    northPanel.add(fillerPanel);
    northPanel.add(mAssetsButton);

    //
    // Table panels cards and tables
    //
    mAssetsPanel = new ProcessAssetsPanel(this);

    //
    // Card panel
    //
    mCardLayout = new CardLayout();
    mCardPanel = new JPanel(mCardLayout);
    mCardPanel.setBackground(Color.white);

    // The card key is the same localized string as the button text.
    mCardPanel.add(mAssetsPanel.getContentPanel(), ASSETS_CARD);

    //
    // Overall panel.
    //
    JPanel panel = new JPanel(new BorderLayout());
    panel.setBorder(UIUtilities.createGeneralPaneBorder());
    panel.add(northPanel, BorderLayout.NORTH);
    panel.add(mCardPanel, BorderLayout.CENTER);

    // refresh needs mAssetsPanel and mProcessNameLabel, so it runs only after both exist.
    // updateActionStatus follows so OpenItem matches the new, empty selection.
    refresh();
    updateActionStatus();
    
    return panel;
  }


  /**
   * Updates whether certain actions are enabled or not.
   */
  protected void updateActionStatus() {
    mAssetsPanel.updateActionStatus();
  }

  /**
   * Returns the client.
   *
   * @return the process client.
   */
  private PWSClient getClient() {
    // The client is looked up on first use and cached.
    if (mClient == null)
      mClient = (PWSClient)getProjectModel().getTool(mClientKey);

    return mClient;
  }

  /** Returns true if the task is started.
   */
  public boolean isStarted() {
    return mStarted;
  }

  /**
   * Opens the selected asset.
   */
  public void openItem() {
    mAssetsPanel.openSelectedAsset();
  }

  /**
   * Refreshes the asset list and the project name from the client.
   * 
   */
  public void refresh() {
    PWSClient client = getClient();
    mAssetsPanel.setAssets(client.listCurrentProjectAssets());

    String projectName = client.getCurrentProjectDisplayName();
    // A null name or the no-layer marker is shown as the marker text, without the project-name
    // format.
    if (projectName != null &&
        !Hub.NO_LAYER_SELECTED.equals(projectName)) {
      mProcessNameLabel.setText(MessageFormat.format(PROJECT_NAME, new String[] {projectName}));
    } else {
      mProcessNameLabel.setText(Hub.NO_LAYER_SELECTED);
    }
  }
  
}
