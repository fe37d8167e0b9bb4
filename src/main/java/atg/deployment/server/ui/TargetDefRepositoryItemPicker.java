/*
 * Shows a repository item picker whose list uses a TargetDefListModel, so only targets passing
 * that model's filter can be chosen. pickItem builds the picker on a Frame or a Dialog parent,
 * wires the project model, view names, repository name and filtered list model into it while a
 * busy operation is in progress, then sizes, places and shows it. The size and location left after
 * showing are written back into the static mSize and mLocation, which the next picker reuses. The
 * caller receives the picker only when isOk() is true, and otherwise null.
 */
package atg.deployment.server.ui;

import atg.ui.common.UIUtilities;
import atg.ui.common.model.ProjectModel;
import atg.ui.repository.RepositoryItemPicker;
import atg.ui.repository.model.RepositoryClient;
import atg.ui.repository.model.RepositoryItemNode;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.util.Map;

/**
 * Repository item picker whose list is filtered through a TargetDefListModel.
 */
public class TargetDefRepositoryItemPicker extends RepositoryItemPicker {

  /**
   * Class version string.
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/server/ui/TargetDefRepositoryItemPicker.java#3 $$Change: 1174377 $";
  



  public TargetDefRepositoryItemPicker(Dialog pDialog,
					String pTitle, ProjectModel pModel,
					String pRepName, String[] pViews,
					int pOptions, int pNewItemOptions, String pFolderPath,
					Map pBeanDisplays,
					RepositoryItemNode[] pInitNodes)
  {
    // Only passes every argument through to RepositoryItemPicker; the filtered list model is
    // installed later, in pickItem.
    super(pDialog, pTitle, pModel, pRepName, pViews, pOptions,
          pNewItemOptions, pFolderPath, pBeanDisplays, pInitNodes );
  }
  
  public TargetDefRepositoryItemPicker(Frame pFrame, String pTitle,
				ProjectModel pModel, String pRepName,
				String[] pViews, int pOptions,
                                int pNewItemOptions, String pFolderPath,
                                Map pBeanDisplays,RepositoryItemNode[] pInitNodes)
  {
    super(pFrame, pTitle, pModel, pRepName, pViews, pOptions,
          pNewItemOptions, pFolderPath, pBeanDisplays, pInitNodes );
  }
  
  public static RepositoryItemPicker pickItem
      (Window pParent,
       String pTitle,
       ProjectModel pModel,
       String pRepositoryName,
       String[] pTypes,
       int pOptions, int pNewItemOptions, String pFolderPath,
       Map pBeanDisplays,
       RepositoryItemNode[] pInitNodes)
  {

    TargetDefRepositoryItemPicker picker = null;
    try {
      // Any parent that is not a Frame is cast to Dialog.
      if (pParent instanceof Frame) {
        picker = new TargetDefRepositoryItemPicker((Frame)pParent, pTitle,
                                            pModel,
                                            pRepositoryName,
                                            pTypes, pOptions,
                                            pNewItemOptions,
                                            pFolderPath,
                                            pBeanDisplays,
                                            pInitNodes);
      } else {
        picker = new TargetDefRepositoryItemPicker((Dialog)pParent,
                                            pTitle,
                                            pModel,
                                            pRepositoryName,
                                            pTypes, pOptions,
                                            pNewItemOptions,
                                            pFolderPath,
                                            pBeanDisplays,
                                            pInitNodes);
      }
          
      // Paired with endBusyOperation in the finally block, so the busy state is ended whether the
      // setup succeeds or throws.
      UIUtilities.startBusyOperation(picker);
          
      // Set up the list model
      picker.getRepositoryList().setProjectModel(pModel);
          
      // When no types are given, the query panel keeps whatever view names it already had.
      if (pTypes != null ) {
        picker.getQueryExpressionPanel().setViewNames(pTypes);
      }

      picker.getRepositoryList().setRepositoryName(pRepositoryName);
          
      // Swaps the list model for the filtering TargetDefListModel, built from the project model's
      // "repositoryClient" tool and the same repository name set just above.
      picker.getRepositoryList().setModel
          (new TargetDefListModel
           ((RepositoryClient)pModel.getTool("repositoryClient"),
            pRepositoryName));
              
      picker.getRepositoryList().setInitialMessage(INITIAL_MESSAGE);            
      // mSize is the static size saved by an earlier picker, so each new picker opens at the size
      // the last one ended with.
      picker.setSize(mSize);

      // Reuses the last saved location; a picker opened with none saved is positioned by
      // UIUtilities instead.
      if( mLocation != null ) {
        picker.setLocation(mLocation);
      } else {
        UIUtilities.positionDialog(picker);
      }
    } catch (Exception e) {
      // Setup errors are only printed; the code still goes on to show the picker.
      e.printStackTrace();
    } finally {
        UIUtilities.endBusyOperation(picker);
    }
        
    picker.show();
        
    // Remember the size only if it is at least 200x200
    Dimension d = picker.getSize();
    if ((d.width >= 200) && (d.height >= 200)) {
      mSize = d;
    }
        
    // Save the location
    mLocation = picker.getLocation();
        
    // Returns null when the dialog was not confirmed, so callers must check before reading the
    // chosen items.
    return (picker.isOk()) ? picker : null;
  }

}
