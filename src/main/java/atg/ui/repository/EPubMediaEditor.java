package atg.ui.repository;

import atg.beans.DynamicBeanState;
import atg.beans.PropertyNotFoundException;

import java.beans.IntrospectionException;

public class EPubMediaEditor
  extends MediaEditor
{
  /** Class version string */
  public static String CLASS_VERSION =
	"$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/ui/repository/EPubMediaEditor.java#3 $$Change: 1174377 $";


  /**
   * This method overrides its base class in order to
   * swap {@link MediaEditorModel} with {@link EPubMediaEditorModel}
   */
  public void setBean(Object pBean)
    throws IntrospectionException, PropertyNotFoundException {
	  System.out.println("EPubMediaEditor.setBean(" + pBean + ")");
    // Detach both listeners from the previous bean before replacing it, so the old bean no longer
    // notifies this editor or its discarded model.
    if (mBean instanceof DynamicBeanState) {
      ((DynamicBeanState)mBean).removePropertyChangeListener(mMediaEditorModel);
      ((DynamicBeanState)mBean).removePropertyChangeListener(this);
    }

    mBean = pBean;
    // The model is rebuilt for every bean, and its media type drives both the panel choice below
    // and getValidActionTypes.
    mMediaEditorModel = new EPubMediaEditorModel(pBean);
    if (mBean instanceof DynamicBeanState) {
      ((DynamicBeanState)mBean).addPropertyChangeListener(mMediaEditorModel);
      ((DynamicBeanState)mBean).addPropertyChangeListener(this);
    }

    // Media type codes come from EPubMediaEditorModel: 1 external, 2 internal text, 3 internal
    // binary; 0 (plain media) and -1 (unrecognised) show the blank panel.
    switch (mMediaEditorModel.getMediaType()) {
    case 1: // external
      mCardLayout.show(mCardPanel, "externalPanel");
      mExternalPropertyTable.setBean(pBean);
      break;

    case 2: // internal text
      mCardLayout.show(mCardPanel, "internalTextPanel");
      mTextPropertyTable.setBean(pBean);
      String str =
      ((String)mMediaEditorModel.getPropertyValue(BIG_STRING_PROPERTY));
      mBigStringText.setText(((String)mMediaEditorModel.
                                getPropertyValue(BIG_STRING_PROPERTY)));
      mBigStringText.
      setEnabled(!(mMediaEditorModel.isReadOnly(BIG_STRING_PROPERTY)));
      break;

    case 3: // internal binary
      mCardLayout.show(mCardPanel, "internalBinaryPanel");
      mBinaryPropertyTable.setBean(pBean);
      Object imageBytes =
      mMediaEditorModel.getPropertyValue(BINARY_DATA_PROPERTY);
      // The binary data property must hold a byte array or null, or this cast throws
      // ClassCastException.
      mImageEditor.setImageBytes((byte [])imageBytes);
      Object fileName =
      mMediaEditorModel.getPropertyValue(FILE_NAME_PROPERTY);
      mImageEditor.setFileName((String)fileName);
      // The edit button is offered only while the binary data property is writable.
      setShowEditButton(!(mMediaEditorModel.isReadOnly(BINARY_DATA_PROPERTY)));
      break;

    default:
      mCardLayout.show(mCardPanel, "blankPanel");
    }

    // Fired after the model and panel are switched, so listeners asking for valid actions see the
    // new bean's type.
    fireValidActionsEvent();
  }


  /**
   * This method returns the valid actions for the specific
   * type of the item described by the {@link MediaEditorModel}
   * assigned to this editor.
   * <P>
   * Valid action types include:
   * <code>epub-media</code>, <code>epub-media-external</code>,
   * <code>epub-media-internal-binary</code> or
   * <code>epub-media-internal-text</code>.
   */
  public String [] getValidActionTypes() {
    // Null until a bean has been set.
    if (mMediaEditorModel == null) return null;
    String validActions [] = null;
    switch (mMediaEditorModel.getMediaType()) {
    case 1: // external
      validActions = new String[] {EPubMediaEditorModel.EXTERNAL_ITEM_DESC};
      break;
    case 2: // internal text
      validActions = new String[] {EPubMediaEditorModel.INTERNAL_TEXT_ITEM_DESC};
      break;
    case 3: // internal binary
      validActions = new String[] {EPubMediaEditorModel.INTERNAL_BINARY_ITEM_DESC};
      break;
    // Codes 0 and -1 both fall back to the generic media action.
    default:
      validActions = new String[] {EPubMediaEditorModel.MEDIA_ITEM_DESC};
      break;
    }
    return validActions;
  }

} // end of class
