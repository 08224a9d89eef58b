/*
 * Runs the model frame in response-file mode and checks what its Create response file button
 * posts. start points the standard HTTP proxy properties at a loopback test_server, so the frame's
 * request to its remote host lands there, and records any window-closing event. mark selects a
 * unit and presses r to mark it; create types a name and presses the button; field pulls one form
 * value out of the recorded multipart body. The last test calls phpcom.post_file directly, first
 * on a port with nothing listening, then on a server answering 500.
 */
package jy.phpcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import jy.mi.mi_pop_frame;
import jy.mi.test_model;

/**
 * Response-file mode: the frame's post to the lab host reaches a loopback test server through the
 * standard proxy settings, so nothing leaves this machine.
 */
public class rsp_post_test {

  private test_server srv;
  private mi_pop_frame fr;
  private boolean closing;

  private void start(int status) throws Exception {
    srv = new test_server(status);
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", "" + srv.port());
    // Clearing http.nonProxyHosts keeps the remote host from being exempted from the proxy.
    System.clearProperty("http.nonProxyHosts");
    fr = test_model.frame(null, null);
    fr.set_pan1_view("ex");
    fr.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { closing = true; }
    });
  }

  @After
  public void stop() {
    // Proxy properties are global to the JVM, so they are cleared after each test to keep later
    // connections off a stopped server.
    System.clearProperty("http.proxyHost");
    System.clearProperty("http.proxyPort");
    if(srv != null) srv.stop();
    if(fr != null) fr.dispose();
  }

  private String msg() {
    return test_model.text(fr);
  }

  private void mark(int x, int y) {
    fr.set_pan1_unit(x, y, 0);
    Component p = fr.get_pop_panel1();
    // The r key marks the panel's current unit; the frame then reports the total, e.g. 2 after two
    // marks.
    fr.get_pop_panel1().keyPressed(new KeyEvent(p, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_R, 'r'));
  }

  // Types name beside "Create response file", presses it and returns the frame's message.
  private String create(String name) {
    // The text field is looked up within the button's parent, so it is the one beside this button.
    JButton b = (JButton) test_model.find(fr.getContentPane(),
        k -> k instanceof JButton && "Create response file".equals(((JButton) k).getText()));
    ((JTextField) test_model.find(b.getParent(), k -> k instanceof JTextField)).setText(name);
    b.doClick();
    return msg();
  }

  private static String field(String body, String name) {
    // A part has its name header, a blank line, then the value up to the next CRLF, e.g.
    // name="userid", CRLF CRLF, lab, CRLF gives lab.
    String k = "name=\"" + name + "\"\r\n\r\n";
    int i = body.indexOf(k) + k.length();
    return body.substring(i, body.indexOf("\r\n", i));
  }

  @Test
  public void marked_units_are_posted_and_window_closes() throws Exception {
    start(200);
    mark(1, 2);
    mark(3, 4);
    assertEquals("2 connections marked.\n", msg());
    assertEquals("Creating 'run1.rsp' with 2 unit responses\n", create("run1"));
    // Only a successful post closes the window; the 500 case leaves it open.
    assertTrue(closing);

    assertEquals(1, srv.requests.size());
    String b = srv.requests.get(0);
    // Through a proxy the request line carries the absolute URI, which the server records in full.
    assertTrue(b, b.startsWith("POST http://www.lab.example/j/emod_get_resp_pop.php\nmultipart/form-data; boundary="));
    assertEquals("lab", field(b, "userid"));
    assertEquals("run1", field(b, "response_file_name"));
    assertEquals("model.mar", field(b, "model_name"));
    assertEquals("2", field(b, "n_chan_spike"));
    assertEquals("0", field(b, "n_chan_float"));
    assertTrue(b, b.contains("name=\"userfile\"; filename=\"t.txt\"\r\nContent-Type: text/plain\r\n\r\n#\n"));
    assertTrue(b, b.contains("\nsave_pop_unit_as_ex_1_2_0 s 1000 ex 1 2 0 spikes\n"
        + "save_pop_unit_as_ex_3_4_0 s 1000 ex 3 4 0 spikes\n\r\n--"));
  }

  // A refused upload is shown, and the window stays open with its marks.
  @Test
  public void failed_upload_keeps_window() throws Exception {
    start(500);
    mark(1, 2);
    assertTrue(msg(), create("run1").contains("\nNot sent: HTTP/1.1 500"));
    assertFalse(closing);
    assertEquals(1, srv.requests.size());
  }

  @Test
  public void no_marks_or_no_name_send_nothing() throws Exception {
    start(200);
    assertEquals("No Units Marked.", create("run1"));
    mark(1, 2);
    assertTrue(create("").startsWith("Please type a file name"));
    assertEquals(0, srv.requests.size());
  }

  @Test
  public void refused_or_error_status_sets_error() throws Exception {
    int port;
    // Binding port 0 and closing the socket at once yields a free port with nothing listening, so
    // the post cannot connect.
    try(ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = s.getLocalPort();
    }
    String[] none = new String[0];
    phpcom p = new phpcom();
    p.post_file("http://127.0.0.1:" + port + "/", none, none, "userfile", "t.txt", "text/plain", "x");
    assertNotNull(p.get_error());

    // srv is set so the @After method also stops this server.
    srv = new test_server(500);
    p = new phpcom();
    p.post_file("http://127.0.0.1:" + srv.port() + "/", none, none, "userfile", "t.txt", "text/plain", "x");
    assertEquals(1, srv.requests.size());
    assertTrue(p.get_error(), p.get_error().contains("500"));
  }

}
