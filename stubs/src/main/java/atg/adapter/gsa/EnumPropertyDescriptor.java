// Stand-in for the host platform's EnumPropertyDescriptor: a property with a fixed list of values.
package atg.adapter.gsa;

public class EnumPropertyDescriptor extends GSAPropertyDescriptor {
}
