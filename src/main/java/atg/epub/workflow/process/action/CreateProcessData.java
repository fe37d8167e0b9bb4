package atg.epub.workflow.process.action;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.epub.PublishingConfiguration;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;

import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

/**
 * This Action sets the process data for the <code>atg.epub.project.Process</code>.
 * The process data is a new repository item of the type given by the parameter
 * <code>processDataType</code>, created in the process data repository.
 * <p>
 * <dl>
 * <dt><b>Action Name:</b></dt>
 *	<dd><code>createProcessData</code></dd>
 * <dt><b>Parameters:</b></dt>
 * 	<dd><code>processDataType</code></dd>
 *		<dl>
 * 		<dt>Type:</dt><dd>String</dd>
 * 		<dt>Required:</dt> <dd>yes</dd>
 * 		<dt>Default:</dt> <dd>n/a</dd>
 * 		<dt>Description:</dt>
 *		Specifies the type of ProcessData to create.
 *		</dl>
 * </dl>
 */
public class CreateProcessData
	extends PublishingAction
{
	public static String CLASS_VERSION =
		"$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/epub/workflow/process/action/CreateProcessData.java#3 $$Change: 1174377 $";

	// parameter name
	private static final String sProcessDataType = "processDataType";

	/**
	 * Registers processDataType as a required String parameter; it is read again on every
	 * execution.
	 */
	public void initialize(Map pParameters) throws ProcessException
	{
		storeRequiredParameter(pParameters, sProcessDataType, String.class);
	}

    /**
     * @beaninfo-ignore
     */
	protected void executeAction(ProcessExecutionContext pExecutionContext)
		throws ProcessException
	{
        PublishingConfiguration configuration = getActionConfiguration().getConfiguration();
		String type = (String) getParameterValue(sProcessDataType, pExecutionContext);
		// A null, empty or whitespace-only type is rejected here, before any repository item is
		// created.
		if (StringUtils.isBlank(type)) {
            // A null type is shown as the text "null" in the error message.
            String[] params = new String[] {(type == null)?"null":type};
            String message = ResourceUtils.getMsgResource("invalidProjectDataType",
                        RESOURCE_NAME, sResourceBundle, params);
			throw new ProcessException (message);
		}
		try {
			atg.epub.project.Process process = getProcess(pExecutionContext);

			MutableRepository prjDataRep =
				(MutableRepository) configuration.getProcessDataRepository();
			// The item is added to the repository before it is set as the process data, and then
			// updated so the reference is saved. The process is written last.
			MutableRepositoryItem item = prjDataRep.createItem(type);

			prjDataRep.addItem(item);
			process.setProcessData(item);
            prjDataRep.updateItem(item);
            process.writeInstance();
            return;
		}
		catch (FinderException fe) {
			throw new ProcessException(fe);
        }
        catch (RepositoryException re) {
            throw new ProcessException(re);
        }
        catch (EJBException ue) {
            // The EJBException is unwrapped, so the ProcessException carries the underlying cause
            // and not the wrapper.
            throw new ProcessException(ue.getCausedByException());
		}
	}

	// returns the action name
	public String getActionName()
	{
		return "createProcessData";
	}
}
