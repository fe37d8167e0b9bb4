package atg.epub.servlet;

import atg.core.util.StringUtils;
import atg.droplet.DropletFormException;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.vfs.VirtualFileSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * A search form handler over the items of its repositories: an optional text search
 * (the text input contained, ignoring case, in any of the text search properties) and,
 * for assets that live in folders, a restriction to a folder of the virtual file systems
 * (the folder's own items, or with its subfolders).
 */
public abstract class SearchFormHandler extends BaseSearchFormHandler {

  //-------------------------------------
  // property: textInput
  private String mTextInput;

  /** Sets the text to search for. */
  public void setTextInput(String pTextInput) {
    mTextInput = pTextInput;
  }

  public String getTextInput() {
    return mTextInput;
  }

  //-------------------------------------
  // property: doTextSearch
  private boolean mDoTextSearch = true;

  /** Sets whether the text input is searched for. */
  public void setDoTextSearch(boolean pDoTextSearch) {
    mDoTextSearch = pDoTextSearch;
  }

  public boolean isDoTextSearch() {
    return mDoTextSearch;
  }

  //-------------------------------------
  // property: textSearchPropertyNames
  private String[] mTextSearchPropertyNames;

  /** Sets the properties the text input is looked for in. */
  public void setTextSearchPropertyNames(String[] pNames) {
    mTextSearchPropertyNames = pNames;
  }

  public String[] getTextSearchPropertyNames() {
    return mTextSearchPropertyNames;
  }

  //-------------------------------------
  // property: virtualFileSystems
  private VirtualFileSystem[] mVirtualFileSystems;

  /** Sets the file systems whose folders can be browsed and searched. */
  public void setVirtualFileSystems(VirtualFileSystem[] pVirtualFileSystems) {
    mVirtualFileSystems = pVirtualFileSystems;
  }

  public VirtualFileSystem[] getVirtualFileSystems() {
    return mVirtualFileSystems;
  }

  //-------------------------------------
  // property: folderPath
  private String mFolderPath;

  /** Sets the folder the search is restricted to; empty or the root means no restriction. */
  public void setFolderPath(String pFolderPath) {
    mFolderPath = pFolderPath;
  }

  public String getFolderPath() {
    return mFolderPath;
  }

  //-------------------------------------
  // property: includeSubFolders
  private boolean mIncludeSubFolders;

  public void setIncludeSubFolders(boolean pIncludeSubFolders) {
    mIncludeSubFolders = pIncludeSubFolders;
  }

  public boolean isIncludeSubFolders() {
    return mIncludeSubFolders;
  }

  //-------------------------------------
  // property: parentFolderPropertyName, folderPathPropertyName
  private String mParentFolderPropertyName = "parentFolder";

  /** Sets the property of an item that holds its folder. */
  public void setParentFolderPropertyName(String pName) {
    mParentFolderPropertyName = pName;
  }

  public String getParentFolderPropertyName() {
    return mParentFolderPropertyName;
  }

  private String mFolderPathPropertyName = "path";

  /** Sets the property of a folder that holds its path. */
  public void setFolderPathPropertyName(String pName) {
    mFolderPathPropertyName = pName;
  }

  public String getFolderPathPropertyName() {
    return mFolderPathPropertyName;
  }

  //-------------------------------------
  /** The folder searched, or null when the search is not restricted to one. */
  protected String getSearchFolderPath() {
    String path = getFolderPath();
    if (StringUtils.isBlank(path))
      return null;
    String separator = (mVirtualFileSystems != null && mVirtualFileSystems.length > 0 && mVirtualFileSystems[0] != null)
      ? mVirtualFileSystems[0].separator() : "/";
    if (path.equals(separator))
      return null;
    return path.endsWith(separator) ? path.substring(0, path.length() - separator.length()) : path;
  }

  /** The search is empty with neither text to search for nor a folder. */
  @Override
  protected boolean areSearchValuesEmpty() {
    boolean noText = !isDoTextSearch() || StringUtils.isBlank(getTextInput());
    return noText && getSearchFolderPath() == null;
  }

  /** The text query and the folder query, each when given; all items without either. */
  @Override
  protected Query generateSearchQuery(Repository pRepository, String pItemType, QueryBuilder pQueryBuilder)
    throws RepositoryException, DropletFormException {
    List<Query> queries = new ArrayList<Query>(2);
    if (isDoTextSearch() && !StringUtils.isBlank(getTextInput())) {
      Query text = generateTextSearchQuery(pItemType, pQueryBuilder, getTextInput());
      if (text != null)
        queries.add(text);
    }
    String folder = getSearchFolderPath();
    if (folder != null) {
      String separator = (mVirtualFileSystems != null && mVirtualFileSystems.length > 0 && mVirtualFileSystems[0] != null)
        ? mVirtualFileSystems[0].separator() : "/";
      QueryExpression parent = pQueryBuilder.createPropertyQueryExpression(getParentFolderPropertyName());
      QueryExpression parentPath = pQueryBuilder.createPropertyQueryExpression(parent, getFolderPathPropertyName());
      Query inFolder = pQueryBuilder.createComparisonQuery(parentPath,
        pQueryBuilder.createConstantQueryExpression(folder), QueryBuilder.EQUALS);
      if (isIncludeSubFolders()) {
        Query below = pQueryBuilder.createPatternMatchQuery(parentPath,
          pQueryBuilder.createConstantQueryExpression(folder + separator), QueryBuilder.STARTS_WITH);
        inFolder = pQueryBuilder.createOrQuery(new Query[] { inFolder, below });
      }
      queries.add(inFolder);
    }
    if (queries.isEmpty())
      return pQueryBuilder.createUnconstrainedQuery();
    if (queries.size() == 1)
      return queries.get(0);
    return pQueryBuilder.createAndQuery(queries.toArray(new Query[queries.size()]));
  }

  /**
   * Items of the type with the text in any of the text search properties, ignoring case. Without
   * configured text search properties, the type's searchable string properties are used.
   */
  protected Query generateTextSearchQuery(String pItemType, QueryBuilder pQueryBuilder, String pText)
    throws RepositoryException {
    List<String> names = new ArrayList<String>();
    if (mTextSearchPropertyNames != null && mTextSearchPropertyNames.length > 0) {
      for (int i = 0; i < mTextSearchPropertyNames.length; i++)
        names.add(mTextSearchPropertyNames[i]);
    }
    else {
      String[] typed = getStringPropertyNames();
      for (int i = 0; typed != null && i < typed.length; i++)
        if (typed[i].startsWith(pItemType + "."))
          names.add(typed[i].substring(pItemType.length() + 1));
    }
    if (names.isEmpty())
      return null;
    QueryExpression text = pQueryBuilder.createConstantQueryExpression(pText.trim());
    Query[] parts = new Query[names.size()];
    for (int i = 0; i < parts.length; i++)
      parts[i] = pQueryBuilder.createPatternMatchQuery(pQueryBuilder.createPropertyQueryExpression(names.get(i)),
                                                       text, QueryBuilder.CONTAINS, true);
    return parts.length == 1 ? parts[0] : pQueryBuilder.createOrQuery(parts);
  }
}
