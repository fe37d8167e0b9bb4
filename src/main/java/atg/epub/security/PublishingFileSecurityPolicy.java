package atg.epub.security;

import atg.adapter.secure.SecuredRepositoryObject;
import atg.adapter.secure.SecuredRepositorySecurityPolicy;
import atg.repository.RepositoryItem;
import atg.repository.SecuredRepositoryItem;
import atg.security.AccessControlList;

public class PublishingFileSecurityPolicy extends SecuredRepositorySecurityPolicy
{
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/security/PublishingFileSecurityPolicy.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Property: AclPropertyName
  private String mAclPropertyName = "acl";
  //-------------------------------------

  /**
    * Returns the name of the item property that contains the access control list.
    *
    * @return the name of the item property that contains the access control list.
    */
  public String getAclPropertyName() {
    return mAclPropertyName;
  }

  /**
    * Sets the name of the item property that contains the access control list.
    *
    * @param pAclPropertyName the name of the item property that
    *                         contains the access control list.
    */
  public void setAclPropertyName(String pAclPropertyName) {
    mAclPropertyName = pAclPropertyName;
  }


  // -------------------------------------
  // Property: parentFolderPropertyName
  private String mParentFolderPropertyName = "parentFolder";

  /**
   * Returns the name of the item property that contains the parent folder.
   *
   * @return the name of the item property that contains the parent folder.
   */
  public String getParentFolderPropertyName() {
    return mParentFolderPropertyName;
  }

  /**
   * Sets the name of the item property that contains the parent folder.
   *
   * @param pParentFolderPropertyName that contains the parent folder.
   */
  public void setParentFolderPropertyName(String pParentFolderPropertyName) {
    mParentFolderPropertyName = pParentFolderPropertyName;
  }


  /**
   * Obtains the effective access control list that should be used to make a determination
   * about whether or not access should be granted to the item passed in.  The access control
   * list could come from this item if it contains a non-empty access control list, or from the
   * parent folder if it does not have a non-empty acl.
   */
  public AccessControlList getEffectiveAccessControlList(Object pObject) throws atg.security.SecurityException
  {
    // Objects that are not secured repository items get the inherited policy unchanged. The
    // parent-folder walk below applies only to secured repository items.
    if(!(pObject instanceof SecuredRepositoryItem)) return super.getEffectiveAccessControlList(pObject);
    RepositoryItem item = ((SecuredRepositoryObject)pObject).getRepositoryItem();
    String objectAclString = (String) item.getPropertyValue(getAclPropertyName());
    AccessControlList acl = null;

    // The item's own ACL is used only when its property holds non-whitespace text. A null or blank
    // value means the ACL is inherited from the folder chain.
    if( (objectAclString != null) && (objectAclString.trim().length() != 0) )
    {
      acl = super.getEffectiveAccessControlList(pObject);
    }
    else
     acl = null;

    // This climbs the parent-folder chain until an ACL with non-blank text is found. Each folder's
    // ACL string is parsed against the starting object's security context, not the folder's.
    while((acl == null) || (acl.toString().trim().length() == 0))
    {
      item = (RepositoryItem) item.getPropertyValue(getParentFolderPropertyName());

      // An item with no parent ends the walk.
      if(item == null)
      {
        /*
         * If I found a null value and the object I started with has an acl value I should return it
         */
        if( (objectAclString != null) && (objectAclString.trim().length() != 0) )
          return super.getEffectiveAccessControlList(pObject);
        else
          return null;
      }
      else
      {
        String itemAclString = (String) item.getPropertyValue(getAclPropertyName());

        if( (itemAclString != null) && (itemAclString.trim().length() != 0) )
        {
          acl = AccessControlList.parse(itemAclString,((SecuredRepositoryItem)pObject).getSecurityContext());
        } else {
          acl = null;
        }
      }
    }

    // This is reached only once a non-blank ACL has been found, either the item's own or one from
    // a folder.
    return acl;
  }
}
