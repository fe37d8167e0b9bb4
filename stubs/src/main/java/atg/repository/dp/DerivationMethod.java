// Stand-in for the host platform's DerivationMethod: how a derived property picks its value from its sources.
package atg.repository.dp;

public abstract class DerivationMethod {
}
