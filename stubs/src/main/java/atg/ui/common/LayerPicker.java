// Stand-in for the host platform's LayerPicker: the hub asks its layer picker tool for the layer to
// work in.
package atg.ui.common;

public interface LayerPicker {
  /** The picked layer, or null if none was picked. */
  LayerInfo getLayer();
}
