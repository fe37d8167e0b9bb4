package atg.ui.pws;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import javax.swing.SwingUtilities;

/** Finds the windows and components the desktop client's tests drive. */
public class SwingFixture {
  /** The first showing window of the class, waiting up to 10 s for it. */
  public static <T extends Window> T waitForWindow(Class<T> pClass) throws InterruptedException {
    for (int i = 0; i < 200; i++) {
      for (Window w : Window.getWindows())
        if (pClass.isInstance(w) && w.isShowing())
          return pClass.cast(w);
      Thread.sleep(50);
    }
    throw new AssertionError("no " + pClass.getSimpleName() + " shown");
  }

  /** Waits until the window is closed. */
  public static void waitUntilClosed(Window pWindow) throws InterruptedException {
    for (int i = 0; i < 200 && pWindow.isShowing(); i++)
      Thread.sleep(50);
  }

  /** The first component of the class inside the container. */
  public static <T extends Component> T find(Container pParent, Class<T> pClass) {
    for (Component c : pParent.getComponents()) {
      if (pClass.isInstance(c))
        return pClass.cast(c);
      if (c instanceof Container) {
        T found = find((Container)c, pClass);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  /** Runs on the event thread and waits for it. */
  public static void onEdt(Runnable pRun) throws Exception {
    SwingUtilities.invokeAndWait(pRun);
  }

  /** Starts a call that shows a modal dialog, on its own thread. */
  public static Thread start(Runnable pRun) {
    Thread t = new Thread(pRun);
    t.start();
    return t;
  }
}
