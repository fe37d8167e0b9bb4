/*
 * Renders an asset table cell as the asset's display name beside an icon that shows its state: a
 * plus sign if added, an X if deleted, a check mark otherwise. The name is turned into hyperlink
 * text only for the cell that the table's single-click client properties point at.
 */
package atg.ui.pws.task;

import atg.ui.common.DevApp;
import atg.ui.common.StencilIcons;
import atg.ui.common.UIUtilities;
import atg.ui.pws.model.AssetInfoObject;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A renderer for assets
 */
public class AssetInfoObjectTableCellRenderer extends DefaultTableCellRenderer {
  // -----------------------------------------------------------------------
  // CLASS VARIABLES
  // -----------------------------------------------------------------------

  /**  Our class version */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/ui/pws/task/AssetInfoObjectTableCellRenderer.java#3 $$Change: 1174377 $";

  /**  Default icon */
  public static final Icon ICON = DevApp.getResourceIcon("hubMenu.versionedTaskItem");


  
  // -----------------------------------------------------------------------
  // TableCellRenderer
  // -----------------------------------------------------------------------

  public Component getTableCellRendererComponent(JTable pTable, Object pValue,
                                                 boolean pIsSelected, boolean pHasFocus,
                                                 int pRow, int pColumn) {

    // The superclass call sets the selection and focus colours and border; the text and icon it
    // would set are replaced below.
    super.getTableCellRendererComponent(pTable, pValue, pIsSelected, pHasFocus, pRow, pColumn);

    // pValue must be a non-null AssetInfoObject, because it is used without a check both here and
    // in getDisplayText.
    AssetInfoObject item = (AssetInfoObject)pValue;
    setText(getDisplayText(item, pTable, pRow, pColumn));

    // Added is tested before deleted, so an asset flagged as both gets the plus sign.
    if (item.isAdded()) {
      setIcon(StencilIcons.createPlusSignIcon(ICON, this));
    } else if (item.isDeleted()) {
      setIcon(StencilIcons.createXIcon(ICON, this));
    } else {
      setIcon(StencilIcons.createCheckedIcon(ICON, this));
    }    
    
    // The same renderer component serves every cell, so text and icon are set again on each call
    // rather than kept from an earlier cell.
    return this;
  }

  /** Our text accounts for horizontal single selection */
  private String getDisplayText(AssetInfoObject pObject, JTable pTable, int pRow, int pColumn) {
    String text = pObject.getDisplayName();
    Object hyperlinkRow = pTable.getClientProperty("SingleClickSelectedRow");
    Object hyperlinkCol = pTable.getClientProperty("SingleClickSelectedCol");
    // Both client properties must be Integers that match this exact row and column; a missing
    // property or any other type leaves the plain name. Deleted assets never get hyperlink text.
    if (!pObject.isDeleted() && hyperlinkRow instanceof Integer &&
        hyperlinkCol instanceof Integer &&
        ((Integer)hyperlinkRow).intValue() == pRow &&
        ((Integer)hyperlinkCol).intValue() == pColumn) {
      text = UIUtilities.createHyperlinkText(text, getFont());
    }
    return text;
  }
  
}
