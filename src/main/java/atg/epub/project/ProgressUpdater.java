package atg.epub.project;

/**
 * Interface for objects that can record progress information.
 **/
public interface ProgressUpdater {
  /**
   * Fields in an interface are implicitly public, static and final, so every implementer inherits
   * this fixed string. It plays no part in pushProgress.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/project/ProgressUpdater.java#3 $$Change: 1174377 $";
    
  /**
   * @param pMsg Message to describe the progress.
   * @param pProgress Progress of current stage.
   * @param pCurrentStage Step number of current stage.
   * @param pNumberOfStages Number of stages involved.
   * @param isFinalStage True if on final stage
   * @param pNoAlert If true, no alert will be created.
   * <br>Records the progress information.
   */
  public void pushProgress (String pMsg, int pProgress, int pCurrentStage, int pNumberOfStages, boolean isFinalStage, boolean pNoAlert);
}
