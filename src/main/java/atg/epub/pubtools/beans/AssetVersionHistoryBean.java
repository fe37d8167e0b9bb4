package atg.epub.pubtools.beans;

import java.util.Date;

/**
 * One entry in the history of an asset: its version, what was done (create, update, delete),
 * when, by whom, and the note.
 */
public class AssetVersionHistoryBean {
  private String mVersion;
  private String mAction;
  private Date mChangeDate;
  private String mActorName;
  private String mNote;

  public String getVersion() { return mVersion; }
  public void setVersion(String pVersion) { mVersion = pVersion; }

  public String getAction() { return mAction; }
  public void setAction(String pAction) { mAction = pAction; }

  public Date getChangeDate() { return mChangeDate; }
  public void setChangeDate(Date pChangeDate) { mChangeDate = pChangeDate; }

  public String getActorName() { return mActorName; }
  public void setActorName(String pActorName) { mActorName = pActorName; }

  public String getNote() { return mNote; }
  public void setNote(String pNote) { mNote = pNote; }

  public String toString() {
    return mVersion + " " + mAction + " " + mChangeDate + " " + mActorName + ": " + mNote;
  }
}
