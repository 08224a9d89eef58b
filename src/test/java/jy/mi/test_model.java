package jy.mi;

import java.awt.Component;
import java.awt.Container;
import java.net.URL;
import java.util.function.Predicate;

import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * Test helper: the demo model written by stubs/mar_writer.java (fixture model.mar), read and joined
 * to a frame the way jy.mi.mi does it.
 */
public class test_model {

  public static URL url() {
    return test_model.class.getResource("model.mar");
  }

  public static mi_mar load() throws Exception {
    mi_mario_worker w = new mi_mario_worker(url(), new JTextArea(), new JLabel());
    w.execute();
    return w.get();
  }

  // Built as jy.mi.mi builds it, but not shown. nd_path and nd_list null give response-file mode.
  public static mi_pop_frame frame(String nd_path, String nd_list) throws Exception {
    mi_mar mimar = load();
    mi_pop_frame fr = new mi_pop_frame(nd_path, nd_list, mimar.get_xn(), mimar.get_yn(), 328, 328);
    fr.set_mar(mimar);
    fr.set_mar_name("model.mar");
    fr.set_doc_base(url());
    fr.pack();
    return fr;
  }

  // The first component under c, depth first, that p accepts.
  public static Component find(Container c, Predicate<Component> p) {
    for(Component k : c.getComponents()) {
      if(p.test(k)) return k;
      Component r = (k instanceof Container) ? find((Container) k, p) : null;
      if(r != null) return r;
    }
    return null;
  }

  // The frame's message text.
  public static String text(mi_pop_frame fr) {
    return ((JTextArea) find(fr.getContentPane(), k -> k instanceof JTextArea)).getText();
  }

}
