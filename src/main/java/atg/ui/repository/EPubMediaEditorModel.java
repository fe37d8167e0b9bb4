/*
 * Maps a bean's repository item descriptor name to the numeric media type that EPubMediaEditor
 * switches on: 0 for epub-media, 1 for external, 2 for internal text, 3 for internal binary, and
 * -1 for anything else.
 */
package atg.ui.repository;

import atg.repository.RepositoryItemDescriptor;

public class EPubMediaEditorModel
  extends MediaEditorModel
{
  /** Class version string */
  public static String CLASS_VERSION =
	"$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/ui/repository/EPubMediaEditorModel.java#3 $$Change: 1174377 $";


  //-------------------------------------
  // constants
  //-------------------------------------
  public static final String MEDIA_ITEM_DESC         = "epub-media";
  /**
   * These three names are package-private, so EPubMediaEditor in the same package can read them
   * for its valid action types.
   */
  static final String EXTERNAL_ITEM_DESC             = "epub-media-external";
  static final String INTERNAL_BINARY_ITEM_DESC      = "epub-media-internal-binary";
  static final String INTERNAL_TEXT_ITEM_DESC        = "epub-media-internal-text";


  /**
   * Determines the media type from the item descriptor name of the bean.
   */
  public EPubMediaEditorModel(Object pBean) {
    super(pBean);

    mBean = pBean;

    // initialize mMediaType
    mMediaType = -1;

    // If the inherited mBeanInfo is not a RepositoryItemDescriptor, mMediaType stays -1.
    if (mBeanInfo instanceof RepositoryItemDescriptor) {
      RepositoryItemDescriptor itemDesc = (RepositoryItemDescriptor)mBeanInfo;
      String itemDescName = itemDesc.getItemDescriptorName();

      // Binary maps to 3 and text maps to 2, which matches the case labels in EPubMediaEditor.
      if (itemDescName.equals(MEDIA_ITEM_DESC))
        mMediaType = 0;
      else if (itemDescName.equals(EXTERNAL_ITEM_DESC))
        mMediaType = 1;
      else if (itemDescName.equals(INTERNAL_BINARY_ITEM_DESC))
        mMediaType = 3;
      else if (itemDescName.equals(INTERNAL_TEXT_ITEM_DESC))
        mMediaType = 2;
    }
  }


} // end of class
