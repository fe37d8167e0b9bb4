/*
 * Holds only string constants for a version control migration admin page: message resource keys,
 * page element names and ids, form action and parameter values, and status message ids. Nothing
 * here runs or keeps state. The values take effect only where other code compares or looks them
 * up, so changing one changes what gets matched, and every place that uses it must agree on the
 * new value.
 */
package atg.epub.file.migration;

/**
 * VersionedFileAssetsConstants
 * <p>
 * Contains version control migration tool constants.
 */
public class VersionedFileAssetsConstants
{
  public static final String CLASS_VERSION = 
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/file/migration/VersionedFileAssetsConstants.java#3 $$Change: 1174377 $";

  /**
   * Each public constant here is a compile-time String constant, so other classes keep the old
   * value until they are recompiled. This one and SELECT_FILES_ALL share the value "all", so a
   * test against either matches the same input.
   */
  public static final String SELECT_FILETYPES_ALL = "all";
  /**
   * Private, so only this class can read it, unlike its public twin above.
   */
  private static final String SELECT_FILES_ALL = "all";

  /**
   * The camelCase MSG_KEY_ values are keys that index message text in a properties resource, the
   * same kind of key that Message holds. They are not the text shown to users, so renaming a value
   * needs the same rename in the resource.
   */
  public static final String MSG_KEY_ADMIN_TITLE = "adminTitle";

  public static final String MSG_KEY_ASSETS_COLUMN_ASSETTYPE_TITLE = "assetTypeTitle";
  public static final String MSG_KEY_ASSETS_COLUMN_IDS_TITLE = "repositoryIdsTitle";
  public static final String MSG_KEY_ASSETS_COLUMN_PATH_TITLE = "fileAssetPath";

  public static final String MSG_KEY_BUTTON_FIRSTPAGE_TITLE = "firstPageButtonTitle";
  public static final String MSG_KEY_BUTTON_PREVPAGE_TITLE = "prevPageButtonTitle";
  public static final String MSG_KEY_BUTTON_NEXTPAGE_TITLE = "nextPageButtonTitle";
  public static final String MSG_KEY_BUTTON_LASTPAGE_TITLE = "lastPageButtonTitle";
  public static final String MSG_KEY_BUTTON_FETCHPAGE_TITLE = "fetchButtonTitle";
  public static final String MSG_KEY_BUTTON_RESETPAGE_TITLE = "resetButtonTitle";
  public static final String MSG_KEY_BUTTON_EXECUTEPAGE_TITLE = "executeButtonTitle";

  public static final String MSG_KEY_CHECKBOX_SELECT_ALL_TOOLTIP = "checkboxSelectAllToolTip";

  public static final String MSG_KEY_SELECT_ITEMTYPE_LABEL = "selectItemTypeLabel";
  public static final String MSG_KEY_SELECT_ITEMTYPE_TOOLTIP = "selectItemTypeToolTip";

  public static final String MSG_KEY_SELECT_PAGESIZE_LABEL = "selectPageSizeLabel";
  public static final String MSG_KEY_SELECT_PAGESIZE_TOOLTIP = "selectPageSizeToolTip";

  public static final String MSG_KEY_OPTION_FILETYPES_ALL = "optionAllFileTypes";
  
  public static final String MSG_KEY_OPTION_FILES_ALL = "optionAllItems";

  public static final String MSG_KEY_ITEM_DISPLAY = "itemDisplayText";
  public static final String MSG_KEY_PAGE_DISPLAY = "pageDisplayText";

  public static final String MSG_KEY_MESSAGES_TITLE = "messagesTitle";

  /**
   * Message defines three severity levels, numbered 1 to 3. These three keys are named after the
   * same three levels.
   */
  public static final String MSG_KEY_MESSAGES_TYPE_INFO = "messageInfo";
  public static final String MSG_KEY_MESSAGES_TYPE_WARNING = "messageWarning";
  public static final String MSG_KEY_MESSAGES_TYPE_ERROR = "messageError";

  public static final String MSG_KEY_EXCEPTION = "EXCEPTION";

  public static final String MSG_KEY_DELETE_CONFIRMATION = "deleteConfirmationMessage";
  public static final String MSG_KEY_DELETE_NOSELECTION = "noSelection";
  
  /**
   * PAGE_ELEMENT_ values name or identify elements in the generated page. The delete and reset ids
   * differ only in their prefix, so a typo in either can still look plausible.
   */
  public static final String PAGE_ELEMENT_FORM_NAME = "fileAssetForm";

  public static final String PAGE_ELEMENT_BUTTON_DELETE_ID = "button_delete";
  public static final String PAGE_ELEMENT_BUTTON_RESET_ID = "reset_delete";

  public static final String PAGE_ELEMENT_CHECKBOX_FILEASSET_NAME = "facheckbox";

  public static final String PAGE_ELEMENT_SELECT_FILETYPE_ID = "fileTypeSelect";
  public static final String PAGE_ELEMENT_SELECT_PAGESIZE_ID = "pageSizeSelect";

  /**
   * FORM_ACTION_ values are distinct strings, so an exact string match tells each action apart
   * from the others.
   */
  public static final String FORM_ACTION_EXECUTE_DELETE = "execute";

  public static final String FORM_ACTION_CHANGE_FILETYPE = "changefiletype";
  public static final String FORM_ACTION_CHANGE_PAGESIZE = "changepagesize";

  public static final String FORM_ACTION_RESET = "resetform";

  public static final String FORM_ACTION_PAGING_FIRSTPAGE = "firstPage";
  public static final String FORM_ACTION_PAGING_LASTPAGE = "lastPage";
  public static final String FORM_ACTION_PAGING_NEXTPAGE = "nextPage";
  public static final String FORM_ACTION_PAGING_PREVPAGE = "prevPage";

  /**
   * FORM_PARAMETER_ values are request parameter names. Servlet parameter lookup is case
   * sensitive, so a form must send these names in exactly this lowercase spelling.
   */
  public static final String FORM_PARAMETER_ACTIONTYPE = "actiontype";
  public static final String FORM_PARAMETER_CURRENTPAGE = "pagenumber";
  public static final String FORM_PARAMETER_FILETYPE = "filetype";
  public static final String FORM_PARAMETER_PAGESIZE = "pagesize";
  public static final String FORM_PARAMETER_TOTALPAGES = "totalpages";

  public static final String TAG_CLASS_EVEN = "even";
  public static final String TAG_CLASS_ODD = "odd";

  /** delimiter character or string to separate the various key parts */
  public static final String KEY_PART_DELIMITER = ":";


  public static final String DEFAULT_VIEW_ALLFILEASSET = "fileAsset";

  /*
   * Message key ids
   */
  public static final String MSG_KEY_RETRIEVAL_STARTED = "RETRIEVAL_STARTED";
  /**
   * Upper-case status message ids are grouped by prefix: RETRIEVAL_, DELETION_, ERROR_ and
   * ASSET_TYPE_. They stay separate from the camelCase page label keys above.
   */
  public static final String MSG_KEY_RETRIEVAL_FINISHED = "RETRIEVAL_FINISHED";
  public static final String MSG_KEY_RETRIEVAL_FAILED = "RETRIEVAL_FAILED";
  public static final String MSG_KEY_RETRIEVAL_ITEM_IGNORED = "RETRIEVAL_ITEM_IGNORED";

  public static final String MSG_KEY_DELETION_STARTED = "DELETION_STARTED";
  public static final String MSG_KEY_DELETION_COMPLETED = "DELETION_COMPLETED";
  public static final String MSG_KEY_DELETION_FAILED = "DELETION_FAILED";
  public static final String MSG_KEY_DELETION_IS_EMPTY = "DELETION_IS_EMPTY";
  public static final String MSG_KEY_END_OF_PAGE = "END_OF_PAGE";
  public static final String MSG_KEY_DELETION_DELETED_ASSET = "DELETION_DELETED_ASSET";
  /**
   * Private, so only this class can read this id.
   */
  private static final String MSG_KEY_DELETION_NONMUTABLEREP = "DELETION_NONMUTABLEREP";
  public static final String MSG_KEY_DELETION_NONVERSIONEDREP = "DELETION_NONVERSIONEDREP";

  public static final String MSG_KEY_ERROR_PROPERTYUNSET = "ERROR_PROPERTY_UNSET";

  private static final String MSG_KEY_FILEASSETTYPE_MISSING = "ASSET_TYPE_MISSING";
  public static final String MSG_KEY_FILEASSETTYPE_INVALID = "ASSET_TYPE_INVALID";

}
