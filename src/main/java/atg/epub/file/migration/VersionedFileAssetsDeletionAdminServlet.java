package atg.epub.file.migration;

import atg.core.util.StringUtils;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.content.ContentRepositoryItem;
import atg.service.dynamo.LangLicense;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An admin servlet for deleting "binary" file assets that were versioned.
 *
 * Use with caution.
 */
public class VersionedFileAssetsDeletionAdminServlet
  extends ServiceAdminServlet
{

  //-------------------------------------
  // Constants
  //-------------------------------------
  
  public static final String CLASS_VERSION = 
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/file/migration/VersionedFileAssetsDeletionAdminServlet.java#3 $$Change: 1174377 $";
  
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle("atg.epub.file.migration.MessageResources",
                             LangLicense.getLicensedDefault());

  //-------------------------------------
  // Properties
  //-------------------------------------

  private VersionedFileAssetsDeletionTool mTool;

  protected VersionedFileAssetsDeletionTool getTool () {
      return mTool;
  }

  //-------------------------------------
  /**
   * Constructor.
   */
  VersionedFileAssetsDeletionAdminServlet (Object pService, Nucleus pNucleus) {
    super(pService, pNucleus);
    
    mTool = (VersionedFileAssetsDeletionTool)pService;
  }
  
  //-------------------------------------
  /**
   * Overrides {@link ServiceAdminServlet#printAdmin(HttpServletRequest, HttpServletResponse, ServletOutputStream)}.
   * 
  */
  @Override
  protected void printAdmin(HttpServletRequest pRequest,
                            HttpServletResponse pResponse, 
                            ServletOutputStream pOut) 
        throws ServletException, IOException
  {
    // initialize the page
    int pageNumber = 1;
    int totalFileCount = 0;
    int batchSize = 0;
    String fileType = "all";

    // get the request parameters
    String actionParam = pRequest.getParameter("actiontype");
    String fileTypeParam = pRequest.getParameter("filetype");
    if (!StringUtils.isBlank(fileTypeParam)) {
      fileType = fileTypeParam;
    }
    if (actionParam != null) {
      if (actionParam.equalsIgnoreCase("resetform")) {
        // reset the Selected File Asset Reference IDs
        getTool().resetUI();
      } else if (actionParam.equalsIgnoreCase("execute")) {
        String pageNumberParam = pRequest.getParameter("pagenumber");
        if (pageNumberParam != null) {
          pageNumber = Integer.parseInt(pageNumberParam);
        }
        // delete the selected File Asset Reference IDs
        String[] values = pRequest.getParameterValues("facheckbox");
        deleteFileAssets(values);
        // retrieve the File Asset(s) for the selected page
        totalFileCount = getTotalFileCount(fileType);
        if (totalFileCount > 0) {
          int numPages = getNumPages(totalFileCount);
          if (pageNumber >= numPages) {
            pageNumber = -1;
          }
          batchSize = retrieveFileAssets(fileType, pageNumber);
        } else {
          // reset the page number
          pageNumber = 1;
        }
      } else if (actionParam.equalsIgnoreCase("changefiletype")) {
        // reset the selected File Asset Reference IDs
        getTool().resetUI();
      } else {
        String pageNumberParam = pRequest.getParameter("pagenumber");
        if (pageNumberParam != null) {
          pageNumber = Integer.parseInt(pageNumberParam);
        }
        // handle page control action
        if (actionParam.equalsIgnoreCase("firstPage")) {
          pageNumber = 1;
        } else if (actionParam.equalsIgnoreCase("prevPage")) {
          if (pageNumber > 1) {
            pageNumber--;
          } else {
            pageNumber = 1;
          }
        } else if (actionParam.equalsIgnoreCase("nextPage")) {
          pageNumber++;
        } else if (actionParam.equalsIgnoreCase("lastPage")) {
          pageNumber = -1;
        }
        // retrieve the File Asset(s)
        totalFileCount = getTotalFileCount(fileType);
        if (actionParam.equalsIgnoreCase("changepagesize")) {
          // change page size action
          String pageSizeParam = pRequest.getParameter("pagesize");
          if (pageSizeParam != null) {
            // set the new page size
            int pageSize = Integer.parseInt(pageSizeParam);
            getTool().setPageSize(pageSize);
            // adjust the page number
            if (pageNumber > 0) {
              int numPages = getNumPages(totalFileCount);
              if (pageNumber >= numPages) {
                pageNumber = -1;
              }
            }
          }
        }
        // retrieve the File Asset(s) for the selected page
        batchSize = retrieveFileAssets(fileType, pageNumber);
      }
    } else {
      // reset the UI
      getTool().resetUI();
    }

    printJavascript(pRequest, pResponse, pOut);

    pOut.println("<hr/>");
    pOut.println("<h1>" + getString("adminTitle") + "</h1>");
    pOut.print("<form name=\"fileAssetForm\" method=\"POST\">");

    if (batchSize > 0) {
      // retrieve the File Asset(s) selected
      List<RepositoryItem> fileAssets = getTool().getFileAssets();
      // display the File Asset(s)
      if (fileAssets != null) {
        printItemInfos(pRequest, pResponse, pOut, fileAssets);
      }
      // display the results paging and page size controls
      printPageControls(pRequest, pResponse, pOut, pageNumber, batchSize, totalFileCount);
    }
    
    // display the button(s)
    boolean displayFetchButton = (actionParam == null) ||
      actionParam.equalsIgnoreCase("resetform") ||
      actionParam.equalsIgnoreCase("changefiletype") ||
      batchSize <= 0;
    printFormParameters(pRequest, pResponse, pOut, fileType, displayFetchButton, batchSize > 0);

    pOut.print("</form>");

    // display server messages
    List<Message> messages = getTool().getMessages();
    if ((messages != null) && (messages.size() > 0)) {
      pOut.print("<br/><hr/>");
      printMessages(pOut, messages);
    }
    pOut.print("<br/><hr/>");

  } // end of printAdmin(HttpServletRequest, HttpServletResponse, ServletOutputStream)
  
  
  //-------------------------------------
  private static String getString(String key) {
    try {
      return sResourceBundle.getString(key);
    } catch (MissingResourceException e) {
      return '!' + key + '!';
    }
  }

  //-------------------------------------
  /**
   * Escapes the characters that are special in HTML text and attribute values.
   *
   * @param pValue the value to escape, may be <code>null</code>.
   * @return the escaped value, or <code>null</code> if the value was <code>null</code>.
   */
  private static String escapeHtml(String pValue) {
    if (pValue == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(pValue.length());
    for (int i = 0; i < pValue.length(); i++) {
      char c = pValue.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
  
  //-------------------------------------
  /**
   * Gets the total number of FileAssets.
   * 
   * @param pFileType the FileAsset item type name or <code>null</code> for all FileAssets.
   * @return the total number of FileAssets or <code>0</code> if none available.
   */
  private int getTotalFileCount(String pFileType) {
    String fileType = null;
    if ((pFileType != null) && !"all".equals(pFileType)) {
      fileType = pFileType;
    }
    return getTool().getTotalFileCount(fileType);
  }
  
  //-------------------------------------
  /**
   * Gets the number of pages for the specified count.
   * 
   * @param pTotalFileCount a total count of FileAssets.
   * @return the number of pages for the specified count.
   */
  private int getNumPages(int pTotalFileCount) {
    return getTool().getNumPages(pTotalFileCount);
  }

  //-------------------------------------
  /**
   * Deletes the FileAsset given its Reference IDs.
   * 
   * @param pIds an array of FileAsset Reference IDs.
   * @return the number of items deleted.
   */
  private int deleteFileAssets(String[] pIds) {
    return getTool().deleteFileAssets(pIds);
  }
  
  //-------------------------------------
  /**
   * Retrieves the FileAssets for the specified file type and page.
   * 
   * @param pFileType the FileAsset item type name or <code>null</code> for all FileAssets
   * @param pPageNumber a valid page number.
   * @return the number of items retrieved.
   */
  private int retrieveFileAssets(String pFileType, int pPageNumber) {
    String fileType = null;
    if ((pFileType != null) && !"all".equals(pFileType)) {
      fileType = pFileType;
    }
    return getTool().retrieveFileAssets(pPageNumber, fileType);
  }
  
  //-------------------------------------
  /**
   * Prints the server messages.
   *
   * @param pOut
   * @param pMessages the messages to display
   * @throws IOException
   */
  private void printMessages(ServletOutputStream pOut, List<Message> pMessages) 
    throws IOException
  {
      
    pOut.println("<div style=\"height:300px; width:100%; overflow:auto;\">");
    pOut.println("<table style=\"width: 100%;\" border=\"1\">");
    pOut.println("<tr><th style=\"text-align: left;\" colspan=\"2\">" + getString("messagesTitle") + "</th></tr>");
    for (int i = 0; i < pMessages.size(); i++) {
      Message message = pMessages.get(i);
      if (message.getType() == Message.MESSAGE_TYPE_INFO) {
        pOut.print("<tr><td style=\"vertical-align: top;\"><strong>" + getString("messageInfo") + "</strong></td>");
      } else if (message.getType() == Message.MESSAGE_TYPE_WARNING) {
        pOut.print("<tr style=\"color:green;\"><td style=\"vertical-align: top;\">" +
                   "<strong>" + getString("messageWarning") + "</strong></td>");
      } else if (message.getType() == Message.MESSAGE_TYPE_ERROR) {
        pOut.print("<tr style=\"color:red;\"><td style=\"vertical-align: top;\">" +
                   "<strong>" + getString("messageError") + "</strong></td>");
      } else {
        pOut.print("<tr><td>&nbsp;</td>");
      }
      String messageStr = getString(message.getKey());
      pOut.println("<td>" + MessageFormat.format(messageStr, message.getParameters()) + "</td></tr>");
    }
    pOut.println("</table>");
    pOut.println("</div>");
    pOut.println("<br/><br/>");
  }

  //-------------------------------------
  /**
   * Prints this Admin's javascript,
   *
   * @param pRequest
   * @param pResponse
   * @param pOut
   * @throws IOException
   */
  private void printJavascript(HttpServletRequest pRequest, HttpServletResponse pResponse,
                               ServletOutputStream pOut) 
    throws IOException
  {
    pOut.println("<script type=\"text/javascript\">");

    // onClickCheckbox: checkbox on-click event
    //   update the delete button enabled state
    pOut.println("function onClickCheckbox(pEvent) {");
    pOut.println(" if (pEvent == null) pEvent = event; var target; if (pEvent.srcElement) target = pEvent.srcElement; else if (pEvent.target) target = pEvent.target;");
    pOut.print(" var deleteButton = document.getElementById('");
    pOut.print("button_delete");
    pOut.println("');");
    pOut.println(" if (deleteButton != null) { var atleastOneChecked = false;");
    pOut.print("  if (!target.checked) { var checkboxes = document.getElementsByName('");
    pOut.print("facheckbox");
    pOut.println("');");
    pOut.println("   if ((checkboxes != null) && (checkboxes.length > 0)) { for (var i = 0; i < checkboxes.length; i++) { if (checkboxes[i].checked) { atleastOneChecked = true; break; } } } deleteButton.disabled = !atleastOneChecked; } else { deleteButton.disabled = false; }");
    pOut.println("  }");
    pOut.println("}");

    // onClickSelectAllCheckbox: checkbox on-click event
    //   check/uncheck all item checkboxes and update the delete button enabled state
    pOut.println("function onClickSelectAllCheckbox(pEvent) {");
    pOut.println(" if (pEvent == null) pEvent = event; var target; if (pEvent.srcElement) target = pEvent.srcElement; else if (pEvent.target) target = pEvent.target;");
    pOut.print(" var checkEm = target.checked; var checkboxes = document.getElementsByName('");
    pOut.print("facheckbox");
    pOut.println("');");
    pOut.println(" if ((checkboxes != null) && (checkboxes.length > 0)) { for (var i = 0; i < checkboxes.length; i++) { checkboxes[i].checked = checkEm; } }");
    pOut.print(" var deleteButton = document.getElementById('");
    pOut.print("button_delete");
    pOut.println("');");
    pOut.println(" if (deleteButton != null) { deleteButton.disabled = !checkEm; }");
    pOut.println("}");

    // onChangeItemType: listbox on-change event
    //   update 'filetype' and submit
    pOut.println("function onChangeItemType(selectItem) {");
    pOut.println(" if (selectItem != null) { document.fileAssetForm.filetype.value = selectItem.options[selectItem.selectedIndex].value; doFormSubmit('changefiletype'); }");
    pOut.println("}");

    // onChangePageSize: listbox on-change event
    //   update 'pagesize' and submit
    pOut.println("function onChangePageSize(selectItem) {");
    pOut.println(" if (selectItem != null) { document.fileAssetForm.pagesize.value = selectItem.options[selectItem.selectedIndex].value; doFormSubmit('changepagesize'); }");
    pOut.println("}");

    // doResetForm: reset the item checkbox selection state and operation parameters
    pOut.println("function doResetForm(checkBoxElementName) {");
    pOut.println(" if (checkBoxElementName != null) {");
    pOut.print(" var checkboxes = document.getElementsByName(checkBoxElementName);");
    pOut.println(" if (checkboxes != null) { for (var i = 0; i < checkboxes.length; i++) { checkboxes[i].checked = false; } }");
    pOut.println(" }");
    pOut.print(" var deleteButton = document.getElementById('");
    pOut.print("button_delete");
    pOut.println("');");
    pOut.println(" if (deleteButton != null) deleteButton.disabled = true;");
    pOut.println(" doFormSubmit('resetform');");
    pOut.println("}");

    // doFormSubmit: set action type and submit
    pOut.println("function doFormSubmit(actionType) {");
    pOut.println(" if (actionType == \"execute\") {");
    pOut.print("  var atleastOneChecked = false; var checkboxes = document.getElementsByName('");
    pOut.print("facheckbox");
    pOut.println("');");
    pOut.println(" if ((checkboxes != null) && (checkboxes.length > 0)) { for (var i = 0; i < checkboxes.length; i++) { if (checkboxes[i].checked) { atleastOneChecked = true; break; } } }");
    pOut.print("  if (!atleastOneChecked) {");
    pOut.print("   alert('" + getString("noSelection") + "');");
    pOut.println("   return; }");
    pOut.println("  if (!confirm(\"" + getString("deleteConfirmationMessage") + "\")) return;");
    pOut.println(" }");
    pOut.println(" document.fileAssetForm.actiontype.value = actionType;");
    pOut.println(" document.fileAssetForm.submit();");
    pOut.println("}");
    
    pOut.println("</script>");
  }

  //-------------------------------------
  /**
   * Prints the paging controls and results count for the current page results.
   *
   * @param pRequest
   * @param pResponse
   * @param pOut
   * @param pCurrentPage the current page number.
   * @param pCurrentBatchSize the number of items displayed for this batch
   * @param pTotalFileCount the total count of items to be displayed.
   * @throws IOException
   */
  private void printPageControls(HttpServletRequest pRequest, HttpServletResponse pResponse,
                                 ServletOutputStream pOut, 
                                 int pCurrentPage, int pCurrentBatchSize,
                                 int pTotalFileCount) 
    throws IOException
  {
    
    int pageSize = getTool().getPageSize();
    int numPages = getNumPages(pTotalFileCount);
    if (pCurrentPage < 0) {
      pCurrentPage = numPages;
    }

    // compute the results count
    int start = ((pCurrentPage - 1) * pageSize) +  1;
    int end = (start + pCurrentBatchSize) - 1;
    
    pOut.println("<input type=\"hidden\" name=\"totalpages\" value=\"" + numPages + "\">");
    pOut.println("<input type=\"hidden\" name=\"pagenumber\" value=\"" + pCurrentPage + "\">");
    pOut.println("<table style=\"width:100%;border-spacing:0;border-collapse:collapse;font-size:.9em;\">");
    pOut.println(" <tr style=\"margin:0;\">");
    pOut.print("  <td style=\"width: 30%; text-align: left;\">");
    // show the total list count
    pOut.print(MessageFormat.format(getString("itemDisplayText"),
                                    Integer.toString(start), Integer.toString(end),
                                    Integer.toString(pTotalFileCount)));
    pOut.println("</td>");
    pOut.print("  <td style=\"width: 40%; text-align: center;\">");
    // print the total number of pages
    pOut.print(MessageFormat.format(getString("pageDisplayText"),
                                    Integer.toString(pCurrentPage), Integer.toString(numPages)));
    pOut.println("</td>");
    pOut.println("  <td style=\"width: 30%; text-align: right;\">");
    if ((pCurrentPage > 1) || (pCurrentPage == -1)) {
      // display FIRST and PREV page controls
      pOut.println("    <a style=\"border-right:1px solid #CCC;text-decoration:none;padding-left:5px;padding-right:5px;\" href=\"javascript:doFormSubmit('firstPage')\">" + getString("firstPageButtonTitle") + "</a>");
      pOut.println("    <a style=\"border-right:1px solid #CCC;text-decoration:none;padding-left:5px;padding-right:5px;\" href=\"javascript:doFormSubmit('prevPage')\">" + getString("prevPageButtonTitle") + "</a>");
    }
    if ((pCurrentPage > 0) && (pCurrentPage < numPages)) {
      // display NEXT and LAST page controls
      pOut.println("    <a style=\"border-right:1px solid #CCC;text-decoration:none;padding-left:5px;padding-right:5px;\" href=\"javascript:doFormSubmit('nextPage')\">" + getString("nextPageButtonTitle") + "</a>");
      pOut.println("    <a style=\"border-right:1px solid #CCC;text-decoration:none;padding-left:5px;padding-right:5px;\" href=\"javascript:doFormSubmit('lastPage')\">" + getString("lastPageButtonTitle") + "</a>");
    }
    pOut.println("  </td>");
    pOut.println(" </tr>");
    if ((pTotalFileCount > 10) || (pageSize < pTotalFileCount)) {
      // only display if more than 10 items are available or they don't fit on one page
      int pageSizeIncr = 20;
      int numPageSizeOptions = 5;
      if (pTotalFileCount < 50) {
        pageSizeIncr = 10;
        numPageSizeOptions = (pTotalFileCount / pageSizeIncr);
        if (numPageSizeOptions < 5) {
          pageSizeIncr = 5;
          numPageSizeOptions = Math.min((pTotalFileCount / pageSizeIncr), 5);
        }
      } else {
        numPageSizeOptions = 5;
        pageSizeIncr = Math.min((pTotalFileCount / numPageSizeOptions), 50);
      }
      pOut.println(" <tr style=\"margin:0;\">");
      pOut.println("  <td colspan=\"3\" style=\"text-align: right;\">");
      pOut.println(getString("selectPageSizeLabel"));
      pOut.println("    <select id=\"pageSizeSelect\" title=\"" + getString("selectPageSizeToolTip") + "\" onchange=\"javascript:onChangePageSize(this)\">");
      for (int i = 1; i <= numPageSizeOptions; i++) {
        int pageSizeOption = i * pageSizeIncr;
        if (pageSizeOption < pTotalFileCount) {
          pOut.print("        <option value=\"" + Integer.toString(pageSizeOption) + "\"");
          if (pageSizeOption == pageSize) {
            pOut.print("selected");
          }
          pOut.print(">");
          pOut.print(Integer.toString(pageSizeOption));
          pOut.println("</option>");
        }
      }
      // add ALL option
      int allSize = ((pTotalFileCount/pageSizeIncr) + 1) * pageSizeIncr;
      pOut.print("        <option value=\"" + Integer.toString(allSize) + "\"");
      if (pageSize >= pTotalFileCount) {
        pOut.print("selected");
      }
      pOut.print(">");
      pOut.print(getString("optionAllItems"));
      pOut.println("</option>");
      pOut.println("    </select>");
      pOut.println("  </td>");
      pOut.println(" </tr>");
    }
    pOut.println("</table>");
  }
  
  //-------------------------------------
  /**
   * Prints the hidden command parameters.
   * 
   * @param pRequest
   * @param pResponse
   * @param pOut
   * @param pCurrentFileType the selected item type name
   * @param pFetchItems appends the 'fetch items' button
   * @param pAllowDelete appends the 'delete' button
   */
  private void printFormParameters(HttpServletRequest pRequest, HttpServletResponse pResponse,
                                   ServletOutputStream pOut, String pCurrentFileType, 
                                   boolean pFetchItems,
                                   boolean pAllowDelete)
      throws ServletException, IOException
  {
    pOut.println("<input type=\"hidden\" name=\"actiontype\" value=\"\">");
    pOut.println("<input type=\"hidden\" name=\"filetype\" value=\"" + escapeHtml(pCurrentFileType) + "\">");
    pOut.println("<input type=\"hidden\" name=\"pagesize\" value=\"" + getTool().getPageSize() + "\">");
    try {
      // get the file asset item types
      RepositoryItemDescriptor[] itemTypes = getTool().getFileAssetTypes();
      pOut.println(getString("selectItemTypeLabel"));
      pOut.println("<select id=\"fileTypeSelect\" title=\"" + 
                   getString("selectItemTypeToolTip") + "\" onchange=\"javascript:onChangeItemType(this)\">");
      pOut.print("<option value=\"all\"");
      if ("fileAsset".equals(pCurrentFileType) || 
          "all".equals(pCurrentFileType)) {
        pOut.print("selected");
      }
      pOut.print(">");
      pOut.print(getString("optionAllFileTypes"));
      pOut.println("</option>");
      for (int i = 0; i < itemTypes.length; i++) {
        RepositoryItemDescriptor rid = itemTypes[i];
        pOut.print("<option value=\"" + rid.getItemDescriptorName() + "\"" + 
                   (rid.getItemDescriptorName().equals(pCurrentFileType) ? "selected" : "") + ">");
        pOut.print(rid.getBeanDescriptor().getDisplayName());
        pOut.println("</option>");
      }
      pOut.println("</select>");
    } catch (RepositoryException ex) {
      throw new ServletException(getString("EXCEPTION"), ex);
    }
    if (pFetchItems) {
      pOut.println("<input type=\"button\" onclick=\"javascript:doFormSubmit('firstPage')\" value=\"" + 
                   getString("fetchButtonTitle") + "\">");
    }
    if (pAllowDelete) {
      pOut.println("<input type=\"button\" id=\"reset_delete\" onclick=\"javascript:doResetForm('facheckbox')\" value=\"" +
                   getString("resetButtonTitle") + "\">");
      pOut.println("<input type=\"button\" id=\"button_delete\" disabled=\"true\" onclick=\"javascript:doFormSubmit('execute')\" value=\"" +
                   getString("executeButtonTitle") + "\">");
    }
  }
  
  //-------------------------------------
  /**
   * Prints the items for the current selections.
   * 
   * @param pRequest
   * @param pResponse
   * @param pOut
   * @param pFileAssets a list of <code>RepositoryItem</code>s or null if none
   */
  private void printItemInfos(HttpServletRequest pRequest, HttpServletResponse pResponse,
                              ServletOutputStream pOut, List<RepositoryItem> pFileAssets) 
      throws IOException
  {
    // display the items for the current selections
    pOut.println("<table style=\"width: 100%;\" border=\"1\">");
    pOut.println(" <tr>");
    // checkbox to select all
    pOut.println("  <th style=\"width: 5%;\">");
    pOut.println("<input type=\"checkbox\" onclick=\"javascript:onClickSelectAllCheckbox(event)\" title=\"" + getString("checkboxSelectAllToolTip") + "\"/>");
    pOut.println("</th>");
    // table headers
    pOut.println("  <th style=\"width: 15%; text-align: center;\">"   + getString("assetTypeTitle") + "</th>");
    pOut.println("  <th style=\"width: 15%; text-align: center;\">" + getString("repositoryIdsTitle") + "</th>");
    pOut.println("  <th style=\"width: 65%; text-align: center;\">"    + getString("fileAssetPath") + "</th>");
    pOut.println(" </tr>");
    // display the file assets
    boolean evenRow = false;
    if (pFileAssets != null) {
      RepositoryItem item;
      ContentRepositoryItem cri;
      int size = pFileAssets.size();
      for (int i = 0; i < size; i++) {
        item = pFileAssets.get(i);
        if (item instanceof ContentRepositoryItem) {
          cri = (ContentRepositoryItem)item;
          // row background color
          pOut.println(" <tr class=\"" + (evenRow ? "even" : "odd") + "\">");
          // checkbox
          pOut.println("  <td><input type=\"checkbox\" name=\"facheckbox\" value=\"" + 
                       escapeHtml(item.getRepositoryId()) + "\" onclick=\"javascript:onClickCheckbox(event)\"/></td>");
          // item type
          try {
            pOut.println("  <td>" + escapeHtml(item.getItemDescriptor().getBeanDescriptor().getDisplayName()) + "</td>");
          } catch (RepositoryException ex) {
            pOut.println("  <td></td>");
          }
          // Reference ID
          pOut.println("  <td>" + escapeHtml(item.getRepositoryId()) + "</td>");
          // item path
          pOut.println("  <td>" + escapeHtml(cri.getItemPath()) + "</td>");
          pOut.println(" </tr>");
          evenRow = !evenRow;
        }
      }
    }
    pOut.println("</table>");
  }

}
