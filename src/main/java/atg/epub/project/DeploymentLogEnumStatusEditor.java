/*
 * Property editor for DeploymentLog's status property. getTags offers the DeploymentLogEnumStatus
 * tags Error, Successful and Cancelled, and setAsText maps typed text to the matching shared
 * instance through the tag map.
 */
package atg.epub.project;

import atg.repository.tojava.runtime.RJSupport;

import java.beans.PropertyEditorSupport;

public class DeploymentLogEnumStatusEditor extends PropertyEditorSupport
{
  public String[] getTags() 
  {
    return DeploymentLogEnumStatus.sTags;
  }

  public void setAsText( String text )
  {
    // sInstanceByTag stays null until DeploymentLogEnumStatus.initialize has run, so this lookup
    // depends on EPubHomes.initialize having been called first.
    setValue( RJSupport.getEnumerationByValue(text,
                                              DeploymentLogEnumStatus.sInstanceByTag,
                                              "atg.epub.project.DeploymentLogEnumStatus",
                                              "status",
                                              "atg.epub.project.DeploymentLog") );
  }

}
