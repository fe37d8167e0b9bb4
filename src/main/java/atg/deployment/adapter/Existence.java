package atg.deployment.adapter;

/**
 * This enum is used to check if a version-enabled item already exists on the replication destination. 
 * 
 *
 */
public enum Existence {
	YES {
		String getIndicator() {
			return "EXISTS";
		}
	},
	NO {
		String getIndicator() {
			return "NOT_EXISTS";
		}
	};

	/**
	 * Every constant must supply its own indicator string.
	 */
	abstract String getIndicator();
}
