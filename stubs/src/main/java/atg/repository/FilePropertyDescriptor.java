// Stand-in for the host platform's FilePropertyDescriptor: a property whose value is a file under a path prefix, named by
// another property of the item (attributes "pathPrefix", "pathNameProperty", "checksumPropertyName").
package atg.repository;

import java.io.File;

public class FilePropertyDescriptor extends RepositoryPropertyDescriptor {
  protected String mPathPrefix;
  protected String mPathNameProperty = "path";
  private String mChecksumPropertyName;

  public FilePropertyDescriptor() {
    setPropertyType(File.class);
  }

  public FilePropertyDescriptor(String pPropertyName) {
    super(pPropertyName);
    setPropertyType(File.class);
  }

  public FilePropertyDescriptor(String pPropertyName, Class pPropertyType, String pShortDescription) {
    super(pPropertyName, pPropertyType, pShortDescription);
  }

  public String getPathPrefix() { return mPathPrefix; }
  public String getChecksumPropertyName() { return mChecksumPropertyName; }
  public void setChecksumPropertyName(String pName) { mChecksumPropertyName = pName; }

  /** The file named by the item's path property under the prefix (a stored file wins). */
  public Object getPropertyValue(RepositoryItemImpl pItem, Object pValue) {
    if (pValue != null)
      return pValue;
    Object path = pItem.getPropertyValue(mPathNameProperty);
    return path == null ? null : new File(mPathPrefix, path.toString());
  }

  public void setValue(String pAttributeName, Object pValue) {
    super.setValue(pAttributeName, pValue);
    if (pValue == null)
      return;
    if (pAttributeName.equalsIgnoreCase("pathPrefix"))
      mPathPrefix = pValue.toString();
    else if (pAttributeName.equalsIgnoreCase("pathNameProperty"))
      mPathNameProperty = pValue.toString();
    else if (pAttributeName.equalsIgnoreCase("checksumPropertyName"))
      mChecksumPropertyName = pValue.toString();
  }
}
