package atg.epub.project;

import atg.repository.tojava.runtime.RJSupport;

/** Supports access to TableMappingType items as tagged values */
public
class TableMappingTypeEditor extends java.beans.PropertyEditorSupport
{
  /** Returns the array of valid property strings. */
  public String[] getTags()
  {
    return TableMappingType.sTags;
  }

  /** Selects option by name. */
  public void setAsText( String pText )
  {
    // The text is looked up in the tag map, so it must be a tag such as "Online", not the
    // lowercase value.
    this.setValue(
      RJSupport.getEnumerationByValue(
      pText,
      TableMappingType.sInstanceByTag,
      "atg.epub.project.TableMappingType",
      "type",
      "atg.epub.project.SwitchTableMapping" )
    );
  }
}
