package atg.deployment.adapter;

/**
 * This enum is used to indicate the operation for a version-enabled item such as ADD, DELETE, or UPDATE.
 * 
 *
 */
public enum Operation {
	ADD {
		String getIndicator() {
			return "ADD";
		}

		Operation getReverse() {
			return DELETE;
		}

		public String toString() {
			return "Add";
		}
	},
	UPDATE {
		String getIndicator() {
			return "UPDATE";
		}

		Operation getReverse() {
			return UPDATE;
		}

		public String toString() {
			return "Update";
		}
	},
	DELETE {
		String getIndicator() {
			return "DELETE";
		}

		Operation getReverse() {
			return ADD;
		}

		public String toString() {
			return "Delete";
		}
	},
	NOOP {
		String getIndicator() {
			return "NOOP";
		}

		Operation getReverse() {
			return NOOP;
		}

		public String toString() {
			return "No Operation";
		}
	},
	NONE {
		String getIndicator() {
			return "NONE";
		}

		// NONE reverses to itself, so reversing twice gives NONE.
		Operation getReverse() {
			return NONE;
		}

		public String toString() {
			return "None";
		}
	};

	abstract String getIndicator();

	/**
	 * ADD and DELETE reverse each other, while UPDATE and NOOP are their own reverse.
	 */
	abstract Operation getReverse();
}
