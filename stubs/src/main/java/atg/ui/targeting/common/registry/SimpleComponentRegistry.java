// Stand-in for the host platform's SimpleComponentRegistry: a registry of component settings, whose
// items are stored as <path>.properties files of the configuration.
package atg.ui.targeting.common.registry;

import atg.service.registry.Registry;

public class SimpleComponentRegistry extends Registry {
}
