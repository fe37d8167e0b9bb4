// Stand-in for the host platform's MediaEditor: edits a media item in one of four cards: external
// (property table), internal text (property table + text area), internal binary (property table +
// image editor) and blank. setBean picks the card by the item's media type; listeners hear when the
// valid actions change.
package atg.ui.repository;

import atg.beans.DynamicBeanState;
import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

public class MediaEditor extends JPanel implements PropertyChangeListener {
  public static final String BIG_STRING_PROPERTY = "data";
  public static final String BINARY_DATA_PROPERTY = "data";
  public static final String FILE_NAME_PROPERTY = "name";

  protected Object mBean;
  protected MediaEditorModel mMediaEditorModel;
  protected CardLayout mCardLayout = new CardLayout();
  protected JPanel mCardPanel = new JPanel(mCardLayout);
  protected PropertyTable mExternalPropertyTable = new PropertyTable();
  protected PropertyTable mTextPropertyTable = new PropertyTable();
  protected PropertyTable mBinaryPropertyTable = new PropertyTable();
  protected JTextArea mBigStringText = new JTextArea(10, 40);
  protected ImageEditor mImageEditor = new ImageEditor();
  private final JButton mEditButton = new JButton("Edit...");
  private final List mValidActionsListeners = new ArrayList();
  private String mCurrentCard = "blankPanel";

  public MediaEditor() {
    super(new BorderLayout());
    mCardPanel.add(new JPanel(), "blankPanel");
    mCardPanel.add(new JScrollPane(mExternalPropertyTable), "externalPanel");
    JPanel text = new JPanel(new BorderLayout());
    text.add(new JScrollPane(mTextPropertyTable), BorderLayout.NORTH);
    text.add(new JScrollPane(mBigStringText), BorderLayout.CENTER);
    mCardPanel.add(text, "internalTextPanel");
    JPanel binary = new JPanel(new BorderLayout());
    binary.add(new JScrollPane(mBinaryPropertyTable), BorderLayout.NORTH);
    binary.add(mImageEditor, BorderLayout.CENTER);
    binary.add(mEditButton, BorderLayout.SOUTH);
    mCardPanel.add(binary, "internalBinaryPanel");
    add(mCardPanel, BorderLayout.CENTER);
  }

  /** Shows the item in the card of its media type. */
  public void setBean(Object pBean) throws IntrospectionException, PropertyNotFoundException {
    if (mBean instanceof DynamicBeanState) {
      ((DynamicBeanState)mBean).removePropertyChangeListener(mMediaEditorModel);
      ((DynamicBeanState)mBean).removePropertyChangeListener(this);
    }
    mBean = pBean;
    mMediaEditorModel = new MediaEditorModel(pBean);
    if (mBean instanceof DynamicBeanState) {
      ((DynamicBeanState)mBean).addPropertyChangeListener(mMediaEditorModel);
      ((DynamicBeanState)mBean).addPropertyChangeListener(this);
    }
    switch (mMediaEditorModel.getMediaType()) {
    case 1:
      mCardLayout.show(mCardPanel, "externalPanel");
      mExternalPropertyTable.setBean(pBean);
      break;
    case 2:
      mCardLayout.show(mCardPanel, "internalTextPanel");
      mTextPropertyTable.setBean(pBean);
      mBigStringText.setText((String)mMediaEditorModel.getPropertyValue(BIG_STRING_PROPERTY));
      break;
    case 3:
      mCardLayout.show(mCardPanel, "internalBinaryPanel");
      mBinaryPropertyTable.setBean(pBean);
      mImageEditor.setImageBytes((byte[])mMediaEditorModel.getPropertyValue(BINARY_DATA_PROPERTY));
      break;
    default:
      mCardLayout.show(mCardPanel, "blankPanel");
    }
    fireValidActionsEvent();
  }

  public Object getBean() { return mBean; }
  public MediaEditorModel getMediaEditorModel() { return mMediaEditorModel; }

  /** The name of the card shown ("externalPanel", "internalTextPanel", "internalBinaryPanel", "blankPanel"). */
  public String getVisibleCardName() {
    String[] names = { "blankPanel", "externalPanel", "internalTextPanel", "internalBinaryPanel" };
    Component[] cards = mCardPanel.getComponents();
    for (int i = 0; i < cards.length; i++)
      if (cards[i].isVisible())
        return names[i];
    return null;
  }

  public void setShowEditButton(boolean pShow) { mEditButton.setVisible(pShow); }
  public boolean isShowEditButton() { return mEditButton.isVisible(); }

  /** The action types valid for the item shown. */
  public String[] getValidActionTypes() {
    if (mMediaEditorModel == null)
      return null;
    switch (mMediaEditorModel.getMediaType()) {
    case 1: return new String[] { MediaEditorModel.EXTERNAL_ITEM_DESC };
    case 2: return new String[] { MediaEditorModel.INTERNAL_TEXT_ITEM_DESC };
    case 3: return new String[] { MediaEditorModel.INTERNAL_BINARY_ITEM_DESC };
    default: return new String[] { MediaEditorModel.MEDIA_ITEM_DESC };
    }
  }

  public void addValidActionsListener(ChangeListener pListener) { mValidActionsListeners.add(pListener); }
  public void removeValidActionsListener(ChangeListener pListener) { mValidActionsListeners.remove(pListener); }

  protected void fireValidActionsEvent() {
    ChangeEvent event = new ChangeEvent(this);
    for (Iterator i = new ArrayList(mValidActionsListeners).iterator(); i.hasNext(); )
      ((ChangeListener)i.next()).stateChanged(event);
  }

  /** A property of the item changed: show it again. */
  public void propertyChange(PropertyChangeEvent pEvent) {
    try {
      setBean(mBean);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** A table of an item's property values. */
  public static class PropertyTable extends JTable {
    public void setBean(Object pBean) {
      DefaultTableModel model = new DefaultTableModel(new Object[] { "Property", "Value" }, 0);
      if (pBean instanceof atg.repository.RepositoryItem) {
        try {
          String[] names = ((atg.repository.RepositoryItem)pBean).getItemDescriptor().getPropertyNames();
          for (int i = 0; names != null && i < names.length; i++) {
            Object v = DynamicBeans.getPropertyValue(pBean, names[i]);
            model.addRow(new Object[] { names[i], v instanceof byte[] ? ((byte[])v).length + " bytes" : v });
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      setModel(model);
    }
  }

  /** Shows binary media: its file name and size. */
  public static class ImageEditor extends JLabel {
    private byte[] mBytes;
    private String mFileName;

    public void setImageBytes(byte[] pBytes) { mBytes = pBytes; update(); }
    public byte[] getImageBytes() { return mBytes; }
    public void setFileName(String pName) { mFileName = pName; update(); }
    public String getFileName() { return mFileName; }

    private void update() {
      setText((mFileName == null ? "" : mFileName + ": ") + (mBytes == null ? 0 : mBytes.length) + " bytes");
    }
  }
}
