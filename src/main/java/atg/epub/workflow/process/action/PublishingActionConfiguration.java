package atg.epub.workflow.process.action;

import atg.epub.PublishingConfiguration;

/**
 * This object holds configuration information for a <code>PublishingAction</code> type.
 */
public class PublishingActionConfiguration
{
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/process/action/PublishingActionConfiguration.java#3 $$Change: 1174377 $";

    /**
     *  
     *  <p>Property: Configuration <br>
     *  the publishing configuration object.
     */
    private PublishingConfiguration mConfiguration = null;

    /**
     * mConfiguration stays null until setConfiguration is called. Until then, getConfiguration
     * returns null, and so does any action code that reads it.
     */
    public PublishingActionConfiguration()
    {
    }
    
    /**
     * @return Returns the configuration.
     */
    public PublishingConfiguration getConfiguration()
    {
        return mConfiguration;
    }
    /**
     * @param pConfiguration The configuration to set.
     */
    public void setConfiguration(PublishingConfiguration pConfiguration)
    {
        mConfiguration = pConfiguration;
    }
}
