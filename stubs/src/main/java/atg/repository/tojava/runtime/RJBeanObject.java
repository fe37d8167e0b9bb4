// Stand-in for the host platform's RJBeanObject: marks a generated plain (non-persistent) bean.
package atg.repository.tojava.runtime;

public interface RJBeanObject {
}
