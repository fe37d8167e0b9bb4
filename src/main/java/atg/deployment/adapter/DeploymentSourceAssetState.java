/*
 * Describes one versioned asset's source-side state in a deployment and turns it into a target
 * operation by table lookup. A static block loads a properties file that sits next to the class
 * into an unmodifiable map. Its keys have the form "diff.line.direction" and its values have the
 * form "LINE.OPERATION". getTargetOperation builds the forward and reverse keys from the two
 * stored operations and looks up both. It parses each value's first token into a development line
 * and the forward value's second token into an Operation, then caches the resulting
 * TargetDeploymentOperation. Equality and hashing depend on the asset URI alone.
 */
package atg.deployment.adapter;

import atg.core.util.StringUtils;
import atg.nucleus.logging.TraceApplicationLogging;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * State description of the data condition of each asset found in the deployment
 * that warrants special attention during deployment.
 */
public class DeploymentSourceAssetState {
	public static String CLASS_VERSION = "$Id: //product/Publishing/version/11.2/pws/classes.jar/src/atg/deployment/adapter/DeploymentSourceAssetState.java#4 $$Change: 1179550 $";

	private Operation mDiffOperation;
	private Operation mWorkspaceOperation;
	private VersionManagerURI mURI;
	private final Snapshot mFromSnapshot;
	private final Snapshot mToSnapshot;
	private final Workspace mWorkspace;
	/**
	 * Built on the first call to getTargetOperation and returned unchanged on later calls; none of
	 * the fields it is derived from change after construction.
	 */
	private TargetDeploymentOperation mCachedTargetOperation = null;
	private VersionManager mVersionManager;
	
	//local copy of logger
	private final TraceApplicationLogging mLogger;
	/**
	 * Holds the toString text after it is first built.
	 */
	private String mStringRep;

	/**
	 * Shared by all instances; it stays null if the resource cannot be opened or parsed, because
	 * the catch only prints the stack trace.
	 */
	static Map<String,String> sSourceStateToTargetOperationMap = null;
	static {
		// The resource path is the package name with dots turned into slashes, so here it resolves
		// to atg/deployment/adapter/DeploymentDataGenerationSpecifications.properties on the class
		// loader.
		InputStream is = null;
		try {
			is = DeploymentSourceAssetState.class.getClassLoader().getResourceAsStream(
					StringUtils.replace(DeploymentSourceAssetState.class.getPackage().getName(), '.', "/") +
					"/DeploymentDataGenerationSpecifications.properties");
			Properties prop = new Properties();
			prop.load(is);
			// The Properties entries are copied into a HashMap and wrapped, so no caller can
			// change the lookup table.
			sSourceStateToTargetOperationMap = Collections.unmodifiableMap(new HashMap<String,String>((Map) prop));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed in finally so it is released even when load fails; a close
			// failure is only printed.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException ioe) {
				System.err.println(ioe);
			}
		}
	}

	/**
	 * Constructor
	 * Creates a new instance of DeploymentSourceAssetState. 
	 * @param pURI of asset we are trying to merge in.
	 * @param pDiffOperation triggered by diff between to and from snapshots
	 * @param pWorkspaceOperation the operation determined for the workspace line
	 * @param pFromSnapshot the parent snapshot
	 * @param pToSnapshot the child snapshot
	 * @param pWorkspace the source workspace
	 */
	public DeploymentSourceAssetState(VersionManagerURI pURI,
		Operation pDiffOperation,
		Operation pWorkspaceOperation,
		Snapshot pFromSnapshot,
		Snapshot pToSnapshot,
		Workspace pWorkspace, 
		VersionManager pVersionManager, 
		TraceApplicationLogging pLogger
		) {
		// The URI, version manager and logger are required, while the operations, snapshots and
		// workspace may be null; a non-null URI is what equals and hashCode rely on.
		if (pURI == null) {
			throw new IllegalArgumentException("pURI cannot be null.");
		}
		if (pVersionManager == null) {
			throw new IllegalArgumentException("pVersionManager cannot be null.");
		}
		if (pLogger == null) {
			throw new IllegalArgumentException("pLogger cannot be null.");
		}
		this.mLogger = pLogger;
		mURI = pURI;
		mDiffOperation = pDiffOperation;
		mWorkspaceOperation = pWorkspaceOperation;
		mFromSnapshot = pFromSnapshot;
		mToSnapshot = pToSnapshot;
		mWorkspace = pWorkspace;
		mVersionManager = pVersionManager;
	}
	
	/**
	 * This is the operation determined when the snapshots are diffed.
	 */
	public Operation getDiffOperation() {
		return mDiffOperation;
	}
	
	/**
	 * This is the operation determined when the lines are diffed.
	 */
	public Operation getLineOperation() {
		return mWorkspaceOperation;
	}

	public Snapshot getFromSnapshot() {
		return mFromSnapshot;
	}

	/**
	 * @return the source workspace
	 */
	public Workspace getWorkspace() {
		return mWorkspace;
	}

	/**
	 * @return the child snapshot
	 */
	public Snapshot getToSnapshot() {
		return mToSnapshot;
	}

	/**
	 * @return VersionManager
	 */
	public VersionManager getVersionManager() {
		return mVersionManager;
	}

	/**
	 * Get URI of asset.
	 * @return URI
	 */
	public VersionManagerURI getURI() {
		return mURI;
	}
	
	/**
	 * Get target operation. Use logic table for this.
	 * The result is computed on first call and cached.
	 * @throws VersionException 
	 */
	public TargetDeploymentOperation getTargetOperation() throws VersionException {
		if (mCachedTargetOperation == null) {
			VersionManagerURI VersionURI = getURI();
			
			// A null operation counts as Operation.NONE, so each key always has three parts; for
			// example, indicators d and l give the keys "d.l.FORWARD" and "d.l.REVERSE".
			String firstPart = getDiffOperation() == null ? Operation.NONE.getIndicator() :
				getDiffOperation().getIndicator();
			String secondPart = getLineOperation() == null ? Operation.NONE.getIndicator() :
				getLineOperation().getIndicator();
			String thirdPartForward = DeploymentType.FORWARD.getIndicator();
			String thirdPartReverse = DeploymentType.REVERSE.getIndicator();
			
			String sourceStringFoward = firstPart+sDelimiter+secondPart+sDelimiter+thirdPartForward;
			String sourceStringReverse = firstPart+sDelimiter+secondPart+sDelimiter+thirdPartReverse;
			
			// Both directions are resolved up front: the forward value supplies the source line
			// and the operation, and the reverse value supplies only the rollback source line.
			String outputStringForward = sSourceStateToTargetOperationMap.get(sourceStringFoward);
			String outputStringReverse = sSourceStateToTargetOperationMap.get(sourceStringReverse);

			DevelopmentLine sourceLine = parseOperationDevelopmentLine(outputStringForward);
			DevelopmentLine rollbackSourceLine = parseOperationDevelopmentLine(outputStringReverse);

			Operation deploymentForwardOperation = parseOperationType(outputStringForward);

			// The target operation receives the forward operation together with both lines, so a
			// rollback can read from a different line than the forward deployment.
			mCachedTargetOperation = new TargetDeploymentOperation(VersionURI,
					deploymentForwardOperation, 
					sourceLine,
					rollbackSourceLine,
					getFromSnapshot(),
					getToSnapshot(),
					getVersionManager(), mLogger);
		}
		return mCachedTargetOperation;
	}

	/**
	 * Reads the first token of a table value such as "WORKSPACE.UPDATE" and maps it to the
	 * workspace, one of the two snapshots, or the main branch.
	 */
	DevelopmentLine parseOperationDevelopmentLine(String pOperationString) throws VersionException {
		StringTokenizer tokenizer = new StringTokenizer(pOperationString, sDelimiter);
		String outputFirstPart = (String)tokenizer.nextElement();
		tokenizer.hasMoreElements();
		
		DevelopmentLine sourceLine = null;
		// MAIN_LINE is reached through the from snapshot's version manager, so that branch needs a
		// non-null from snapshot.
		if(outputFirstPart.equals("WORKSPACE"))
			sourceLine = getWorkspace();
		else if(outputFirstPart.equals("FROM_SNAPSHOT"))
			sourceLine = getFromSnapshot();
		else if(outputFirstPart.equals("TO_SNAPSHOT"))
			sourceLine = getToSnapshot();
		else if(outputFirstPart.equals("MAIN_LINE"))
			sourceLine = getFromSnapshot().getVersionManager().getMainBranch();
		else
			new AssertionError("Not a valid source devline indicator:"+outputFirstPart+" Only 'WORKSPACE', 'FROM_SNAPSHOT', 'TO_SNAPSHOT' and 'MAIN_LINE' are understood.");
		return sourceLine;
	}
	
	/**
	 * Reads the second token of a table value, so "WORKSPACE.UPDATE" yields Operation.UPDATE and
	 * "TO_SNAPSHOT.NOOP" yields Operation.NOOP.
	 */
	Operation parseOperationType(String pOperationString) throws VersionException {
		StringTokenizer tokenizer = new StringTokenizer(pOperationString, sDelimiter);
		tokenizer.nextElement();
		String outputSecondPart = (String)tokenizer.nextElement();

		Operation operation = null;
		if(outputSecondPart.equals("ADD"))
			operation = Operation.ADD;
		else if(outputSecondPart.equals("UPDATE"))
			operation =  Operation.UPDATE;
		else if(outputSecondPart.equals("DELETE"))
			operation =  Operation.DELETE;
		else if(outputSecondPart.equals("NOOP"))
			operation =  Operation.NOOP;
		else
			new AssertionError("Not a valid source operation indicator:"+outputSecondPart+" Only 'ADD', 'UPDATE', 'DELETE' and 'NOOP' are understood.");
		return operation;
	}

	@Override
	public int hashCode() {
		// Hashes only the URI, which keeps hashCode consistent with equals.
		return mURI.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// Two states are equal when their URIs match, whatever their operations or snapshots, so a
		// hash-based collection keeps one state per asset.
		DeploymentSourceAssetState other = (DeploymentSourceAssetState) obj;
		if (mURI == null) {
			if (other.mURI != null)
				return false;
		} else if (!mURI.equals (other.mURI))
			return false;
		return true;
	}

	/** 
	 * Overridden toString method.
	 * 
	 */
	@Override
	public String toString() {
		// The text is built once and reused.
		if (mStringRep == null) {
			StringBuffer buff = new StringBuffer();
			buff.append("URI :"+getURI());
			buff.append("\n");
			buff.append("Diff Operation :"+getDiffOperation());
			buff.append("\n");
			buff.append("Workspace Operation :"+getLineOperation());
			buff.append("\n");
			buff.append("From Snapshot :"+getFromSnapshot());
			buff.append("\n");
			buff.append("To Snapshot :"+getToSnapshot());
			buff.append("\n");
			buff.append("Workspace :"+getWorkspace());
			buff.append("\n");
			mStringRep = buff.toString();
		}
		return mStringRep;
	}

	/**
	 * Used both to join the lookup key parts and to split table values; StringTokenizer treats
	 * each character of it as a separator.
	 */
	static String sDelimiter = ".";
}
