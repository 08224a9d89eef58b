/*
 * Drives ndio_worker, which reads a spike-data file from a URL into an ndata, both on its own and
 * through the model frame's nData mode. Helpers feed byte arrays through a temp file, run the
 * worker under a time limit, and read marks back by painting a view and decoding its yellow pixels
 * into unit names. Swing work goes through edt, and a dialog opened by a click is found by polling
 * the open windows from a second thread. The tests cover select-and-plot, byte order, rejected
 * input and cancelling partway through a slow stream.
 */
package jy.nd;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import jy.mi.mi_pop_frame;
import jy.mi.mi_pop_panel;
import jy.mi.mi_pop_view;
import jy.mi.test_model;
import jy.sellist.sellist_dialog;

/**
 * Fixture spont.nd is written by stubs/nd_writer.java: 6 trials, 5 channels, 700 spikes,
 * channel ex_3_4_0 has 91.
 */
public class ndio_worker_test {

  /**
   * The file is read whole so a test can alter its bytes before the worker sees them.
   */
  static byte[] fixture() throws Exception {
    return ndio_worker_test.class.getResourceAsStream("spont.nd").readAllBytes();
  }

  // The 10 s limit fails a worker that waits at the end of the stream.
  static ndata run(URL u) throws Exception {
    ndio_worker w=new ndio_worker(u,new JLabel());
    w.execute();
    // get throws TimeoutException after 10 s, and ExecutionException when the worker's background
    // step threw.
    return w.get(10,TimeUnit.SECONDS);
  }

  static ndata load(byte[] b) throws Exception {
    // The bytes go through a temp file because the worker reads only from a URL.
    Path p=Files.createTempFile("nd",".nd");
    Files.write(p,b);
    return run(p.toUri().toURL());
  }

  // The button or label under c showing text s.
  static Component find(Container c,String s) {
    // Components other than buttons and labels give null, which s.equals never matches; the search
    // is depth first, so the first match in that order wins.
    return test_model.find(c,k -> s.equals(k instanceof AbstractButton b ? b.getText() : k instanceof JLabel l ? l.getText() : null));
  }

  // Units drawn with a mark (yellow dot) in the view of panel p.
  static Set<String> marked(mi_pop_panel p) throws Exception {
    mi_pop_view v=p.get_view();
    BufferedImage im=new BufferedImage(v.getWidth(),v.getHeight(),BufferedImage.TYPE_INT_RGB);
    // Painting runs on the event thread and is waited for, so the image is complete before the
    // scan.
    edt(() -> v.paint(im.getGraphics()));
    Set<String> s=new TreeSet<String>();
    // A dot covers many pixels that decode_mouse maps to the same box, so the set keeps one name
    // per unit; names are built as ex units on layer 0.
    for(int x=0; x<im.getWidth(); x++)
      for(int y=0; y<im.getHeight(); y++)
        if(im.getRGB(x,y)==Color.yellow.getRGB()) {
          int[] u=v.decode_mouse(new MouseEvent(v,0,0,0,x,y,1,false));
          s.add("ex_"+u[0]+"_"+u[1]+"_0");
        }
    return s;
  }

  static Window await_window(Class<?> k) {
    // Polls up to 200 times, 50 ms apart, about 10 s in all, for a showing window of class k.
    for(int i=0; i<200; i++) {
      for(Window w : Window.getWindows()) if(k.isInstance(w) && w.isShowing()) return w;
      try { Thread.sleep(50); } catch(InterruptedException e) { }
    }
    throw new AssertionError("no "+k.getSimpleName());
  }

  /**
   * invokeAndWait blocks until r has run on the event thread; an exception thrown in r reaches the
   * caller wrapped in InvocationTargetException.
   */
  static void edt(Runnable r) throws Exception { SwingUtilities.invokeAndWait(r); }

  @Test
  public void frame_loads_file_marks_units_and_plots() throws Exception {
    Path dir=Files.createTempDirectory("nd");
    Files.write(dir.resolve("spont.nd"),fixture());
    Files.writeString(dir.resolve("nd_list.txt"),"spont  Spontaneous activity\n");
    mi_pop_frame fr=test_model.frame(dir.toUri().toString(),"nd_list.txt");

    // "Select nData File", then Enter in the list dialog.
    new Thread(() -> {
      // The thread starts before the click, so it is already polling when the list dialog appears;
      // Enter is pressed through invokeLater so it runs on the event thread.
      Window d=await_window(sellist_dialog.class);
      SwingUtilities.invokeLater(() -> ((AbstractButton)find(d,"Enter")).doClick());
    }).start();
    edt(() -> ((AbstractButton)find(fr,"Select nData File")).doClick());
    ndtool_frame t=(ndtool_frame)await_window(ndtool_frame.class);
    assertEquals("spont.nd",t.getTitle());
    assertNotNull(find(fr,"6 trials, 5 chan, 700 spks"));

    edt(() -> { fr.set_pan1_view("ex"); fr.set_pan1_unit(3,4,0); });
    // Sets compare by content, so TreeSet ordering does not matter.
    assertEquals(Set.of("ex_10_10_0","ex_3_4_0","ex_7_9_0"),marked(fr.get_pop_panel1()));
    AbstractButton plot=(AbstractButton)find(fr.get_pop_panel1(),"plot");
    assertTrue(plot.isEnabled());
    edt(plot::doClick);
    assertNotNull(find(t,"ex_3_4_0: 91 spikes in 6 trials"));
    // A channel that the file lacks gives a message in the window, not an exception.
    edt(() -> t.set_chan("ex_0_0_0"));
    assertNotNull(find(t,"No data for ex_0_0_0"));

    // Closing the data window enables the select button again.
    edt(() -> t.dispatchEvent(new WindowEvent(t,WindowEvent.WINDOW_CLOSING)));
    // After WINDOW_CLOSING the window is disposed, the button works again and the view loses every
    // mark.
    assertFalse(t.isDisplayable());
    assertTrue(find(fr,"Select nData File").isEnabled());
    assertEquals(Set.of(),marked(fr.get_pop_panel1()));
  }

  @Test
  public void reads_reversed_order_and_rejects_other_short_or_missing_files() throws Exception {
    byte[] b=fixture();
    // Same file with every int and float big-endian.
    ByteBuffer in=ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    ByteBuffer out=ByteBuffer.allocate(b.length);
    // ByteBuffer.allocate is big-endian by default, so each int put back has its bytes flipped,
    // e.g. 1 read from 01 00 00 00 is written 00 00 00 01; floats flip the same way, as ints of
    // their bits.
    for(int i=0; i<2; i++) out.putInt(in.getInt());
    int nchan=in.getInt();
    out.putInt(nchan);
    for(int i=0; i<nchan; i++) {
      // Channel-name bytes are copied unchanged; only their length prefixes flip.
      byte[] s=new byte[in.getInt()];
      in.get(s);
      out.putInt(s.length).put(s);
    }
    while(in.hasRemaining()) out.putInt(in.getInt());
    ndata nd=load(b), rev=load(out.array());
    assertEquals(nd.get_chan_list(),rev.get_chan_list());
    assertTrue(Arrays.deepEquals(nd.get_chan("ex_3_4_0"),rev.get_chan("ex_3_4_0")));

    byte[] other=b.clone();
    // Changing the first byte, or cutting the last two bytes, makes the worker return null, while
    // an unreadable URL makes get throw.
    other[0]++;
    assertNull(load(other));
    assertNull(load(Arrays.copyOf(b,b.length-2)));
    try {
      run(new URL("file:/nonexistent/x.nd"));
      fail();
    } catch(ExecutionException e) { }
  }

  @Test
  public void cancel_stops_between_trials() throws Exception {
    // The one-element array lets the stream's read method reach the worker created after it.
    ndio_worker[] w=new ndio_worker[1];
    CountDownLatch closed=new CountDownLatch(1);
    // Serves one byte per read, and cancels the worker once it has read spikes.
    InputStream in=new ByteArrayInputStream(fixture()) {
      // One byte per read keeps the worker mid-stream for many reads, so the cancel lands after
      // some spikes but before all 700; cancel(false) does not interrupt the worker thread.
      @Override public synchronized int read(byte[] a,int off,int len) {
        if(w[0].get_tot_spikes()>0) w[0].cancel(false);
        return super.read(a,off,Math.min(len,1));
      }
      // The latch shows the worker closed its stream after it stopped.
      @Override public void close() { closed.countDown(); }
    };
    // The custom handler hands the worker this stream with no file or network behind it.
    URL u=new URL(null,"nd:cancel",new URLStreamHandler() {
      @Override protected URLConnection openConnection(URL x) {
        return new URLConnection(x) {
          @Override public void connect() { }
          @Override public InputStream getInputStream() { return in; }
        };
      }
    });
    JLabel lab=new JLabel();
    w[0]=new ndio_worker(u,lab);
    w[0].execute();
    assertTrue(closed.await(10,TimeUnit.SECONDS));
    int n=w[0].get_tot_spikes();
    assertTrue(n>0 && n<700);
    // A progress chunk that arrives after the cancel leaves the frame's "Canceled" in place.
    lab.setText("Canceled");
    // process is called directly to model a progress chunk delivered after the cancel.
    w[0].process(List.of("trial 1 of 6"));
    assertEquals("Canceled",lab.getText());
  }
}
