package atg.epub.project;

import atg.epub.project.pv.OnlineTableMapping_PV;

import java.io.Serializable;

public abstract class _OnlineTableMapping_Impl
    implements OnlineTableMapping_PV, Serializable
{
  //---------------------------------------------------------------------
  // ItemWritable
  //---------------------------------------------------------------------

  public boolean isRemoved() throws javax.ejb.EJBException
  {
    // Default for unstored items; the repository wrapper overrides this to ask the repository.
    return false;
  }

  //---------------------------------------------------------------------
  //
  // Other
  //
  //---------------------------------------------------------------------
  
  
  /**
   * @return "onlineTableMapping"
   */
  public String _getItemDescriptorName()
  {
    // Must equal the item descriptor name that the repository wrapper passes on removal.
    return "onlineTableMapping";
  }

  /**
   * @return <code>OnlineTableMapping</code>
   */
  public Class _getObjectInterfaceClass()
  {
    return OnlineTableMapping.class;
  }

  /**
   * Copies prefix, suffix and type to the given item.
   */
  public void copyTo(atg.epub.project.OnlineTableMapping pItem)
    throws javax.ejb.EJBException
  {
    pItem.setPrefix(getPrefix());
    pItem.setSuffix(getSuffix());
    pItem.setType(getType());
  }

  /**
   * Copies all properties if the target is an OnlineTableMapping, otherwise
   * only the type.
   */
  public void copyTo(atg.epub.project.TableMapping pItem)
    throws javax.ejb.EJBException
  {
    // Only OnlineTableMapping targets get prefix and suffix. Any other TableMapping receives just
    // the type. Id and version are never copied on either path.
    if (pItem instanceof OnlineTableMapping) {
      copyTo((OnlineTableMapping)pItem);
      return;
    }
    pItem.setType(getType());
  }


}
