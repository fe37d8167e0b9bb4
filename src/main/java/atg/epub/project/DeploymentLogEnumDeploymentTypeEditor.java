/*
 * Bean property editor for the deploymentType property of DeploymentLog. getTags offers the
 * enumeration's tags as the choices, and setAsText turns a chosen tag back into an enumeration
 * instance through RJSupport.
 */
package atg.epub.project;

import atg.repository.tojava.runtime.RJSupport;

import java.beans.PropertyEditorSupport;

public class DeploymentLogEnumDeploymentTypeEditor extends PropertyEditorSupport
{
  public String[] getTags() 
  {
    // Returns the shared static array itself, not a copy.
    return DeploymentLogEnumDeploymentType.sTags;
  }

  public void setAsText( String text )
  {
    setValue( RJSupport.getEnumerationByValue(text,
                                              DeploymentLogEnumDeploymentType.sInstanceByTag,
                                              "atg.epub.project.DeploymentLogEnumDeploymentType",
                                              "deploymentType",
                                              "atg.epub.project.DeploymentLog") );
  }

}
