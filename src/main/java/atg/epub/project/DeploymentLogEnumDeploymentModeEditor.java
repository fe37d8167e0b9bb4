/*
 * Property editor that lists the deployment mode tags and sets its value from a tag string.
 */
package atg.epub.project;

import atg.repository.tojava.runtime.RJSupport;

import java.beans.PropertyEditorSupport;

public class DeploymentLogEnumDeploymentModeEditor
  extends PropertyEditorSupport
{
  public String[] getTags()
  {
    return DeploymentLogEnumDeploymentMode.sTags;
  }
  
  /**
   * Passes the tag map, so text should be a tag such as "Online"; that map is null before
   * initialize runs.
   */
  public void setAsText(String text)
  {
    setValue(
      RJSupport.getEnumerationByValue(text, DeploymentLogEnumDeploymentMode.sInstanceByTag, 
      "atg.epub.project.DeploymentLogEnumDeploymentMode", "deploymentMode", "atg.epub.project.DeploymentLog"));
  }
}
