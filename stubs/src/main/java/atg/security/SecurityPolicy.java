// Stand-in for the host platform's SecurityPolicy: decides whether a user has a right on an object.
package atg.security;

public interface SecurityPolicy {
}
