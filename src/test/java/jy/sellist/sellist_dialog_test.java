/*
 * Builds sellist_dialog on the event thread from a list source and checks what it reads: a local
 * list file, a list served slowly over loopback HTTP, and a name that cannot form a URL.
 */
package jy.sellist;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

import jy.mi.test_model;

public class sellist_dialog_test {

  // The list-file form: the chosen line comes back after Enter.
  @Test
  public void list_file_gives_chosen_line_on_enter() throws Exception {
    Path p = Files.createTempFile("list", ".txt");
    Files.writeString(p, "spont  Spontaneous activity\ngrat  Drifting grating\n");
    String[] got = new String[1];
    // The dialog is built, driven and read inside one invokeAndWait, so every Swing call stays on
    // the event thread.
    SwingUtilities.invokeAndWait(() -> {
      sellist_dialog d = new sellist_dialog(null, p.toUri().toString(), "pick");
      ((JComboBox<?>) test_model.find(d.getContentPane(), k -> k instanceof JComboBox)).setSelectedIndex(1);
      ((AbstractButton) test_model.find(d.getContentPane(),
          k -> k instanceof AbstractButton b && b.getText().equals("Enter"))).doClick();
      got[0] = d.getValidatedText();
      d.dispose();
    });
    assertEquals("grat  Drifting grating", got[0]);
  }

  // A list served in two parts: both lines are read. A URL that cannot be formed is an error,
  // not a crash.
  @Test
  public void slow_list_is_read_whole_and_bad_url_is_an_error() throws Exception {
    HttpServer hs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    hs.createContext("/", ex -> {
      // A response length of 0 makes the body chunked, so the two writes, 300 ms apart, reach the
      // client as separate parts.
      ex.sendResponseHeaders(200, 0);
      OutputStream os = ex.getResponseBody();
      os.write("spont  Spontaneous activity\n".getBytes());
      os.flush();
      try { Thread.sleep(300); } catch(InterruptedException e) { }
      os.write("grat  Drifting grating\n".getBytes());
      ex.close();
    });
    hs.start();
    sellist_dialog[] d = new sellist_dialog[1];
    try {
      SwingUtilities.invokeAndWait(() -> d[0] = new sellist_dialog(null,
          "http://127.0.0.1:" + hs.getAddress().getPort() + "/list.txt", "key1", "pick"));
    } finally {
      // Stopping in finally frees the port even if construction throws; the item count of 2 then
      // shows both parts were read.
      hs.stop(0);
    }
    assertEquals(2, ((JComboBox<?>) test_model.find(d[0].getContentPane(), k -> k instanceof JComboBox)).getItemCount());
    d[0].dispose();

    // A name with no scheme cannot form a URL, and the dialog reports this through get_error.
    assertEquals("Bad URL", new sellist_dialog(null, "nd_list.txt", "key1", "pick").get_error());
  }

}
