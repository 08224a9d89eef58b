package jy.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

/**
 * mi_pop_view through mi_pop_frame and its two panels on the demo model (stubs/mar_writer.java):
 * weights there are exp(-2 d^2/r^2) of the unit positions (i+0.5)/n, within radius r.
 */
public class mi_pop_view_test {

  mi_pop_frame fr;
  mi_pop_panel p1, p2;

  @Before
  public void setup() throws Exception {
    fr = test_model.frame(null, null);
    p1 = fr.get_pop_panel1();
    p2 = fr.get_pop_panel2();
  }

  void show(String s1, String s2) {
    fr.set_pan1_view(s1);
    fr.set_pan2_view(s2);
  }

  // pixel at the centre of box x,y of the shown grid (row 0 at the bottom)
  int[] px(mi_pop_view v, int x, int y) {
    int b = v.get_boxw();
    int ph = v.get_ny() * b - v.get_sep_min();
    return new int[] {(v.getWidth() - v.get_pixw()) / 2 + x * b + b / 2,
      (v.getHeight() - ph) / 2 + (v.get_ny() - 1 - y) * b + b / 2};
  }

  void press(mi_pop_panel p, int px, int py, int button) {
    mi_pop_view v = p.get_view();
    v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_PRESSED, 0, 0, px, py, 1, false, button));
  }

  void click(mi_pop_panel p, int x, int y, int button) {
    int[] q = px(p.get_view(), x, y);
    press(p, q[0], q[1], button);
  }

  // selects unit x,y,z in a panel without a button, as the arrow keys and spinner do
  mi_pop_view unit(mi_pop_panel p, int x, int y, int z) {
    p.new_unit(x, y, z, 0, -2);
    return p.get_view();
  }

  String text() {
    return test_model.text(fr);
  }

  // the weight message, without the attribute line new_unit appends
  String msg() {
    return text().substring(0, text().lastIndexOf('\n') + 1);
  }

  static double pos(int i, int n) {
    return (i + 0.5) / n;
  }

  // weight from pre unit (u,v) of a nu x nv grid onto post unit (x,y) of an nx x ny grid
  static double g(int x, int y, int nx, int ny, int u, int v, int nu, int nv, double r) {
    double d = Math.hypot(pos(x, nx) - pos(u, nu), pos(y, ny) - pos(v, nv));
    return d > r ? 0 : Math.exp(-2 * d * d / (r * r));
  }

  @Test
  public void left_click_draws_presynaptic_weights_in_other_panel() {
    show("ex", "in");
    mi_pop_view v = unit(p2, 1, 2, -1);
    click(p1, 3, 4, MouseEvent.BUTTON1);
    assertEquals(1, v.get_disp_type());
    assertEquals(-g(3, 4, 12, 12, 1, 2, 6, 6, 0.35), v.get_curr_w(), 1e-5);
    unit(p2, 1, 2, -1);
    assertEquals("weight  " + v.get_curr_w() + "\n", msg());
    assertEquals(0, unit(p2, 5, 5, -1).get_curr_w(), 0);
    assertEquals("", msg());
    mi_input inp = p1.get_view().get_pop().get_in_i(1);
    assertEquals("in -> ex: " + inp.get_stat_string(3 * 12 + 4) + "\n", v.get_msg_str());
  }

  @Test
  public void right_click_draws_postsynaptic_weights_with_pair_partner() {
    show("ex", "in");
    mi_pop_view v = unit(p2, 1, 2, -1);
    click(p1, 3, 4, MouseEvent.BUTTON3);
    assertEquals(2, v.get_disp_type());
    int n = 0;
    for(int x = 0; x < 6; x++)
      for(int y = 0; y < 6; y++)
        n += g(x, y, 6, 6, 3, 4, 12, 12, 0.15) > 0 ? 1 : 0;
    assertTrue(text(), text().startsWith(n + " units of 'in' reached, total weight"));
    // ex 3,4 lies on in 1,2's list of input "pair" from ex, its partner lgn 2,3,1
    assertEquals(g(1, 2, 6, 6, 3, 4, 12, 12, 0.15), v.get_curr_w(), 1e-5);
    unit(p2, 1, 2, -1);
    assertEquals("Paired with 2,3,1  weight " + v.get_curr_w() + ".\n", msg());
    assertEquals(0, unit(p2, 4, 4, -1).get_curr_w(), 0);
  }

  @Test
  public void middle_click_aggregates_disynaptic_paths() {
    show("ex", "lgn");
    mi_pop_view v = unit(p2, 2, 3, 1);
    click(p1, 3, 4, MouseEvent.BUTTON2);
    assertEquals(11, v.get_disp_type());
    assertTrue(text(), text().contains("reached by di-synaptic paths"));
    // ex 3,4 <- in m (r 0.35, negative) <- lgn 2,3 (r 0.2), summed over in units m
    double sum = 0;
    int paths = 0;
    for(int mx = 0; mx < 6; mx++)
      for(int my = 0; my < 6; my++) {
        double w1 = g(3, 4, 12, 12, mx, my, 6, 6, 0.35), w2 = g(mx, my, 6, 6, 2, 3, 8, 8, 0.2);
        if(w1 > 0 && w2 > 0) {
          sum -= w1 * w2;
          paths++;
        }
      }
    assertTrue(paths > 1);
    assertEquals(sum, v.get_curr_w(), 1e-5);
    assertEquals(paths, v.get_curr_wtype());
    unit(p2, 2, 3, 1);
    assertEquals("Aggregate weight  " + v.get_curr_w() + "  from " + paths + " di-synaptic inputs.\n",
      msg());
  }

  @Test
  public void paired_input_shows_partner_ghost_and_both() {
    // ex's self-paired input from lgn: pre (u,v,0) with pre2 (u+1,v,0); ex 3,4 reaches u 1..3 on row 3
    show("ex", "lgn");
    click(p1, 3, 4, MouseEvent.BUTTON1);
    click(p2, 1, 3, MouseEvent.BUTTON1);
    float w = p2.get_view().get_curr_w();
    assertEquals(g(3, 4, 12, 12, 1, 3, 8, 8, 0.2), w, 1e-5);
    assertEquals("weight  " + w + ", paired with  lgn 2,3,0\n", msg());
    click(p2, 2, 3, MouseEvent.BUTTON1);
    w = p2.get_view().get_curr_w();
    assertEquals(3, p2.get_view().get_curr_wtype());
    assertEquals("weight  " + w + ", paired with  lgn 3,3,0\n  Also, paired with  lgn 1,3,0\n", msg());
    click(p2, 4, 3, MouseEvent.BUTTON1);
    assertEquals("weight  0.0, paired with  lgn 3,3,0\n", msg());
    // other-population pair: in's input from ex with partners on lgn layer 1, ghosts there
    show("in", "ex");
    click(p1, 1, 2, MouseEvent.BUTTON1);
    unit(p2, 3, 4, -1);
    assertTrue(msg(), msg().endsWith(", paired with  lgn 2,3,1\n"));
    show("in", "lgn");
    click(p1, 1, 2, MouseEvent.BUTTON1);
    unit(p2, 2, 3, 1);
    assertTrue(msg(), msg().endsWith(", paired with  ex 3,4,0\n"));
  }

  @Test
  public void template_list_serves_every_cell_with_lgn_on_off() {
    // ex's template input from lgn keeps one list, at ex 0,0: lgn 0..1,0..1 on both layers
    show("ex", "lgn");
    click(p1, 7, 9, MouseEvent.BUTTON1);
    mi_pop_view v = unit(p2, 1, 1, 1);
    assertTrue(v.get_msg_str(), v.get_msg_str().startsWith("lgn -> ex: 8 connections"));
    assertEquals(g(0, 0, 12, 12, 1, 1, 8, 8, 0.25), v.get_curr_w(), 1e-5);
    assertEquals("weight  " + v.get_curr_w() + "  (LGN OFF).\n", msg());
    unit(p2, 0, 0, 0);
    assertEquals(g(0, 0, 12, 12, 0, 0, 8, 8, 0.25), v.get_curr_w(), 1e-5);
    assertEquals("weight  " + v.get_curr_w() + "  (LGN ON).\n", msg());
  }

  @Test
  public void mouse_rows_grow_upward_and_outside_clears_unit() {
    show("ex", "in");
    mi_pop_view v = p1.get_view();
    click(p1, 0, 0, MouseEvent.BUTTON1);
    int[] bottom = px(v, 0, 0);
    assertTrue(bottom[1] > px(v, 0, 11)[1]);
    assertEquals("0 0", v.get_unit_str());
    click(p1, 2, 11, MouseEvent.BUTTON1);
    assertEquals(2, v.get_xi());
    assertEquals(11, v.get_yi());
    press(p1, 1, 1, MouseEvent.BUTTON1);
    assertFalse(v.is_current_unit());
    assertEquals("- -", v.get_unit_str());
    press(p1, bottom[0], v.getHeight() - 1, MouseEvent.BUTTON1);
    assertEquals(-1, v.get_yi());
  }

  @Test
  public void pan1_unit_onto_another_layer() {
    show("lgn", "in");
    fr.set_pan1_unit(1, 1, 0);
    fr.set_pan1_unit(3, 4, 1);
    mi_pop_view v = p1.get_view();
    assertEquals("lgn_3_4_1", v.get_unit_string());
  }

  @Test
  public void marks_follow_response_list_and_layer() {
    show("lgn", "in");
    mi_pop_view v = p1.get_view();
    unit(p1, 3, 4, 1);
    p1.keyPressed(new KeyEvent(p1, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_R, 'r'));
    assertEquals("1 connections marked.\n", text());
    assertTrue(marked(v, 3, 4));
    unit(p1, 3, 4, 0);
    assertFalse(marked(v, 3, 4));
    unit(p1, 3, 4, 1);
    p1.keyPressed(new KeyEvent(p1, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_R, 'r'));
    assertFalse(marked(v, 3, 4));
    // nData mode: the list handed over marks its units at once
    java.util.ArrayList<String> l = new java.util.ArrayList<String>();
    l.add("in_2_5_0");
    p2.set_rspo(new mi_rsp(l));
    assertTrue(marked(p2.get_view(), 2, 5));
  }

  boolean marked(mi_pop_view v, int x, int y) {
    BufferedImage img = new BufferedImage(v.getWidth(), v.getHeight(), BufferedImage.TYPE_INT_RGB);
    v.paint(img.getGraphics());
    int[] q = px(v, x, y);
    return img.getRGB(q[0], q[1]) == Color.yellow.getRGB();
  }

}
