package atg.epub.search.indexing;

/**
 * A deployment for which indexing has been triggered as a result of a DeploymentEvent for this deployment.
 */
class EarlyTriggeredDeployment {

	// -------------------------------------
	// properties
	// -------------------------------------

	/* mDeploymentID - the deployment ID of the deployment. */
	private String mDeploymentID;

	/* mTriggered - whether this deployment has already had indexing triggered. */
	private boolean mTriggered;

	// -------------------------------------
	// accessor methods
	// -------------------------------------

	/**
	 * @return mDeploymentID's value - the deployment ID of this EarlyTriggeredDeployment.
	 */
	public String getDeploymentID() {
		return mDeploymentID;
	}

	// ---------------------------------------

	/**
	 * @return mTriggered's value - whether this deployment has already had indexing triggered.
	 */
	public boolean isTriggered() {
		return mTriggered;
	}

	/**
	 * @param pTriggered
	 *            - set mTriggered to pTriggered
	 */
	public void setTriggered(boolean pTriggered) {
		mTriggered = pTriggered;
	}

	// -------------------------------------
	// constructor(s)
	// -------------------------------------

	/**
	 * Constructor of EarlyTriggeredDeployment.
	 * 
	 * <p>
	 * Takes a deployment ID as its only argument. Note that this constructor does not set the deployment to have had indexing triggered.
	 * 
	 * @param pDeploymentID
	 *            - the deployment ID of the deployment that this EarlyTriggeredDeployment instance represents.
	 */
	public EarlyTriggeredDeployment(String pDeploymentID) {
		// A new instance always starts with triggered false, the boolean default.
		mDeploymentID = pDeploymentID;
	}

	// -------------------------------------
	// instance method(s)
	// -------------------------------------

	// overrides Object.equals()
	public boolean equals(Object pObj) {
		// Equality and hash use only the deployment ID, never the triggered flag. A set lookup
		// therefore finds an entry whatever its flag, and setTriggered can change the flag without
		// moving the entry's hash bucket.
		if (this == pObj) {
			return true;
		}
		if (!(pObj instanceof EarlyTriggeredDeployment)) {
			return false;
		}
		EarlyTriggeredDeployment other = (EarlyTriggeredDeployment) pObj;
		// The ID must be non-null: a null ID makes equals and hashCode throw NullPointerException.
		return getDeploymentID().equals(other.getDeploymentID());
	}

	// overrides Object.hashCode()
	public int hashCode() {
		return getDeploymentID().hashCode();
	}

	// overrides Object.toString()
	public String toString() {
		return "EarlyTriggeredDeployment {deploymentID: " + getDeploymentID() + ", indexed?: " + isTriggered() + "}";
	}
}
