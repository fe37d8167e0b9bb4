package atg.deployment.adapter;

/**
 * This indicates and enumerates the direction of data move in deployment.
 */
public enum DeploymentType {  
	FORWARD {
		@Override
		String getIndicator() {
			return "FORWARD";
		}
		@Override
		public String toString() {
			return "Forward";
		}
	},
	REVERSE {
		@Override
		String getIndicator() {
			return "REVERSE";
		}
		@Override
		public String toString() {
			return "Reverse";
		}
	};
	/**
	 * This is the key part for the specification table and must match the properties file exactly.
	 * toString is only for display and differs in case.
	 */
	abstract String getIndicator();
}
