// Stand-in for the host platform's IdGenerator: ids from named id spaces.
package atg.service.idgen;

public interface IdGenerator {
  String generateStringId(String pIdSpace) throws IdGeneratorException;
  long generateLongId(String pIdSpace) throws IdGeneratorException;
  IdSpace getIdSpace(String pName);
}
