package atg.epub.file;

import atg.adapter.gsa.GSAItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.content.ContentRepositoryItem;

/**
 * This class defines a read-only virtual property whose value is the path of the item.
 * To use it, add a property to your item using the property name 'path' with the type set as: <code>atg.epub.file.FilePathPropertyDescriptor</code> 
 * in the repository definition file.
 * 
 * @version $Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/file/FilePathPropertyDescriptor.java#3 $
 */

public class FilePathPropertyDescriptor extends RepositoryPropertyDescriptor
{
  //-------------------------------------
  /**
   * Class version string
   **/

  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/file/FilePathPropertyDescriptor.java#3 $$Change: 1174377 $";


  /**
   * Type name reported by getTypeName().
   */
  static final String TYPE_NAME = "path";

  //-------------------------------------

  /**
   * default constructor
   */
  public FilePathPropertyDescriptor()
  {
    super();
  }

  /**
   * Create an instance of this class for the property with
   * the specfied name.
   *
   * @param pPropertyName - The name of the property.
   **/
  public FilePathPropertyDescriptor(String pPropertyName)
  {
    super(pPropertyName);
  }


  /**
   * Create an instance of this class for the property with
   * the specfied name, type and descriptor.
   *
   * @param pPropertyName - The name of the property.
   * @param pPropertyType - The type of Java object represented by 
   *             this property.
   * @param pShortDescription - A description of this property */
  public FilePathPropertyDescriptor(String pPropertyName,
								   Class pPropertyType, 
								   String pShortDescription)
  {
      super(pPropertyName, pPropertyType, pShortDescription);
  }


  // This is a virtual property which isn't queryable.
  // overridden to return false

  public boolean isQueryable()
  {
    // The value is computed from the item on each read, so there is no stored column to query
    // against.
    return false;
  }

  // overridden to return false
  public boolean isWritable()
  {
      // The path comes from the item itself and cannot be set through this property.
      return false;
  }

  /**
   * Overridden from the super class to return the path of the item.
   */
  public Object getPropertyValue(RepositoryItemImpl pItem, Object pValue)
  {
      // pValue is ignored; the result depends only on the item class. Any item that is neither a
      // content item nor a GSA item fails with a RuntimeException instead of returning null.
      if (pItem instanceof ContentRepositoryItem){
          return ((ContentRepositoryItem)pItem).getItemPath();
      } else if ((Object)pItem instanceof GSAItem){
          return ((GSAItem)(Object)pItem).getItemPath();
	  }  else 
        throw new RuntimeException("Item supplied is " + ((Object)pItem).getClass().getName() + ". Should be either GSAItem or ContentRepositoryItem.");
  }

  /**
   * Returns <code>"path"</code>.
   */
  public String getTypeName()
  {
    return TYPE_NAME;
  }

  /**
   * @return The type of property value. The path property value is a java.lang.String.
   */
  public Class getPropertyType()
  {
      return String.class;
  }

  /**
   * @throws IllegalArgumentException Properties of this type must be a java.lang.String.
   * @see #getPropertyType()
   */
  public void setPropertyType(Class pClass)
  {
	// Only String.class is accepted, so a definition file cannot declare another type for a path
	// property.
	if(pClass != String.class)
	  throw new IllegalArgumentException("path properties must be a java.lang.String");
      super.setPropertyType(pClass);
  }

  /**
   * Properties of this type are String so return String.class
   */
  public Class getComponentPropertyType()
  {
      return String.class;
  }


  public void setComponentPropertyType(Class pClass)
  {
      // Only null is accepted; a path is a single String, not a collection with a component type.
      if (null != pClass) 
        throw new IllegalArgumentException("path properties must be java.lang.String");
  }

  public void setPropertyItemDescriptor(RepositoryItemDescriptor pDesc)
  {
     // Only null is accepted; a path is never a reference to another repository item.
     if(pDesc != null)
      throw new IllegalArgumentException("path properties must be a java.lang.String");
  }

  public void setComponentItemDescriptor(RepositoryItemDescriptor pDesc)
  {
      // Only null is accepted, for the same reason as setComponentPropertyType.
      if (pDesc != null)
        throw new IllegalArgumentException("path properties must be java.lang.String");
  }
}
