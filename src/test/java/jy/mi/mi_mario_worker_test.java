package jy.mi;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.Test;

public class mi_mario_worker_test {

  private static void check_input(mi_input mi, String itype, mi_pop pre, mi_pop pre2, mi_pop post) {
    assertEquals(itype, mi.get_itype());
    assertSame(pre, mi.get_pre());
    assertSame(pre2, mi.get_pre2());
    assertSame(post, mi.get_post());
  }

  // The demo model as the viewer sees it: area and binding, pops, inputs and their lists,
  // attributes and icon colour.
  @Test
  public void reads_model() throws Exception {
    mi_mar m = test_model.load();
    assertEquals(12, m.get_xn());
    assertEquals(0.5, m.get_sscale(), 0);
    assertEquals(1, m.get_narea());
    mi_area v1 = m.get_area("v1");
    assertEquals(50f, v1.get_umx(), 0);
    assertEquals(3, m.get_npop());
    mi_pop lgn = m.get_pop("lgn"), ex = m.get_pop("ex"), in = m.get_pop("in");
    assertSame(v1, ex.get_area());
    assertNull(lgn.get_area());
    assertNull(in.get_area());
    assertArrayEquals(new int[] {8, 8, 2, 12, 12, 1, 6, 6, 1},
        new int[] {lgn.get_xn(), lgn.get_yn(), lgn.get_zn(), ex.get_xn(), ex.get_yn(), ex.get_zn(),
          in.get_xn(), in.get_yn(), in.get_zn()});
    assertEquals(0, lgn.get_nin());

    check_input(ex.get_in_i(0), "Template", lgn, null, ex);
    check_input(ex.get_in_i(1), "Regular", in, null, ex);
    check_input(ex.get_in_i(2), "pair", lgn, lgn, ex);
    check_input(in.get_in_i(0), "Regular", lgn, null, in);
    check_input(in.get_in_i(1), "pair", ex, lgn, in);
    assertEquals("bg", in.get_in_i(2).get_itype());

    // template: every cell shares the list of cell (0,0,0)
    mi_input t = ex.get_in_i(0);
    int c = ex.get_id(5, 5, 0);
    assertEquals(8, t.get_cnt(0));
    assertEquals(8, t.get_cnt(c));
    assertArrayEquals(t.get_idpre_i(0), t.get_idpre_i(c));
    assertArrayEquals(t.get_w_i(0), t.get_w_i(c), 0);

    // regular from in onto ex (5,5,0): the nearest in unit (2,2,0) weighs most, negative
    mi_input r = ex.get_in_i(1);
    assertEquals(13, r.get_cnt(c));
    float[] minmaxtot = r.get_w_min_max_tot(c);
    int k = java.util.Arrays.binarySearch(r.get_idpre_i(c), in.get_id(2, 2, 0));
    assertEquals(minmaxtot[0], r.get_w_i(c)[k], 0);
    assertTrue(minmaxtot[1] < 0);

    // self-paired: lgn (3,3,0) is pre with pre2 (4,3,0), and pre2 of pre (2,3,0)
    mi_input p = ex.get_in_i(2);
    assertTrue(p.is_self_paired());
    assertEquals(lgn.get_id(4, 3, 0), p.get_pair_id(c, lgn.get_id(3, 3, 0)));
    assertEquals(lgn.get_id(2, 3, 0), p.get_pair0_id(c, lgn.get_id(3, 3, 0)));

    // 2-byte ids: in (2,3,0) gets both lgn layers; ex (4,6,0) pairs with lgn (3,4,1)
    int ci = in.get_id(2, 3, 0);
    assertEquals(16, in.get_in_i(0).get_cnt(ci));
    assertEquals(lgn.get_id(3, 4, 1), in.get_in_i(0).get_idpre_i(ci)[9]);
    assertFalse(in.get_in_i(1).is_self_paired());
    assertEquals(lgn.get_id(3, 4, 1), in.get_in_i(1).get_pair_id(ci, ex.get_id(4, 6, 0)));

    // one attribute per varcode, at lgn (3,4,1)
    String[] vals = {"1.00", "78.75", "0.20", "3.41"};
    for(int i = 0; i < 4; i++) {
      assertEquals(i, lgn.get_attrib_i_fvarcode(i));
      assertEquals(vals[i], lgn.get_attrib_val_unit(3, 4, 1, i));
    }

    assertEquals(new Color(229, 76, 51), ex.get_icon_color());
  }

  @Test
  public void missing_file_fails() throws Exception {
    JTextArea ta = new JTextArea();
    mi_mario_worker w = new mi_mario_worker(new File("no_such.mar").toURI().toURL(), ta, new JLabel());
    assertFalse(w.get_success());
    assertTrue(ta.getText().contains("Could not establish input stream"));
  }

  @Test
  public void file_not_mar_fails() throws Exception {
    Path p = Files.createTempFile("not", ".mar");
    Files.writeString(p, "# A text file, not a model\n");
    JTextArea ta = new JTextArea();
    mi_mario_worker w = new mi_mario_worker(p.toUri().toURL(), ta, new JLabel());
    assertFalse(w.get_success());
    assertTrue(ta.getText().contains("File is not .mar format"));
  }

  // The fixture cut short, and the fixture with its third population code spoilt.
  private static Path[] broken_models() throws Exception {
    byte[] b = test_model.url().openStream().readAllBytes();
    Path cut = Files.createTempFile("cut", ".mar");
    Files.write(cut, Arrays.copyOf(b, 2000));
    ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    for(int i = 0, n = 0; n < 3; i++)
      if(bb.getInt(i) == 20001 && ++n == 3) bb.putInt(i, 20009);
    Path bad = Files.createTempFile("bad", ".mar");
    Files.write(bad, b);
    return new Path[] {cut, bad};
  }

  // A file that ends early or holds a malformed population block gives no model.
  @Test
  public void broken_model_gives_no_model() throws Exception {
    for(Path p : broken_models()) {
      mi_mario_worker w = new mi_mario_worker(p.toUri().toURL(), new JTextArea(), new JLabel());
      assertTrue(w.get_success());
      w.execute();
      assertNull(p.toString(), w.get(20, TimeUnit.SECONDS));
    }
  }

  // The start prints the failure and ends instead of waiting on a model that never comes.
  @Test
  public void start_ends_on_broken_model() throws Exception {
    Path p = broken_models()[0];
    Process pr = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), "jy.mi.mi", p.getFileName().toString())
        .directory(p.getParent().toFile()).redirectErrorStream(true).start();
    boolean ended = pr.waitFor(30, TimeUnit.SECONDS);
    if(!ended) pr.destroyForcibly();
    assertTrue(ended);
    assertTrue(new String(pr.getInputStream().readAllBytes()).contains("*** mimar is null"));
  }

}
