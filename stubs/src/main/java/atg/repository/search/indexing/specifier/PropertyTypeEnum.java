// Stand-in for the host platform's PropertyTypeEnum: the type an indexed meta property has.
package atg.repository.search.indexing.specifier;

public enum PropertyTypeEnum {
  STRING, ENUMERATED, INTEGER, FLOAT, DATE, BOOLEAN
}
