/*
 * Converts text to TargetDefTargetType instances for property editing, using that class's tag
 * array and tag map.
 */
package atg.epub.project;

import atg.repository.tojava.runtime.RJSupport;

import java.beans.PropertyEditorSupport;

public class TargetDefTargetTypeEditor extends PropertyEditorSupport {

  public String[] getTags () {
    return TargetDefTargetType.sTags;
  }
  
  /**
   * sInstanceByTag stays null until TargetDefTargetType.initialize runs, so call this only
   * afterwards.
   */
  public void setAsText (String text) {
    setValue (RJSupport.getEnumerationByValue(text, TargetDefTargetType.sInstanceByTag,
        "atg.epub.project.TargetDefTargetType", 
        "targetType", 
        "atg.epub.project.TargetDef"));
  }
}
