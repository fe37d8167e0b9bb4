// Stand-in for the host platform's ActionConstants: constants shared by process actions.
package atg.process.action;

public interface ActionConstants {
}
