/*
 * Stand-in for the lab's upload page for response files (POST /j/emod_get_resp_pop.php), to
 * which the viewer's "Create response file" button posts the marked units through jy.phpcom.phpcom.
 *
 *   java stubs/rsp_server.java <port> <dir>
 *
 * Listens on 127.0.0.1:<port>. Start the viewer with -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<port> so its post to the lab's host comes here; the request line then holds the
 * absolute URL, whose path is what counts. The multipart/form-data body is parsed, the form fields
 * are printed, and the uploaded file is saved as <dir>/<response_file_name>.rsp.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class rsp_server {

  static Path dir;

  public static void main(String[] args) throws IOException {
    if(args.length != 2) {
      System.out.println("usage: java stubs/rsp_server.java <port> <dir>");
      System.exit(1);
    }
    dir = Path.of(args[1]);
    Files.createDirectories(dir);
    HttpServer hs = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
    hs.createContext("/j/emod_get_resp_pop.php", rsp_server::handle);
    hs.start();
    System.out.println("rsp_server: listening on 127.0.0.1:" + hs.getAddress().getPort() + ", saving to " + dir);
  }

  static void handle(HttpExchange ex) throws IOException {
    try {
      System.out.println("rsp_server: " + ex.getRequestMethod() + " " + ex.getRequestURI());
      if(!ex.getRequestMethod().equals("POST")) {
        reply(ex, 405, "Only POST is taken here.");
        return;
      }
      String ctype = ex.getRequestHeaders().getFirst("Content-Type");
      int bi = (ctype == null) ? -1 : ctype.indexOf("boundary=");
      if(ctype == null || !ctype.startsWith("multipart/form-data") || bi < 0) {
        reply(ex, 400, "Expected multipart/form-data.");
        return;
      }
      String boundary = ctype.substring(bi + 9).replace("\"", "");
      int semi = boundary.indexOf(';');
      if(semi >= 0) boundary = boundary.substring(0, semi);

      // ISO-8859-1 maps every byte to one char, so the file part's bytes come back unchanged.
      String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
      Map<String,String> fields = new LinkedHashMap<>();
      String file_name = null;
      String file_data = null;
      String[] parts = body.split("--" + java.util.regex.Pattern.quote(boundary), -1);
      for(int i = 1; i < parts.length; i++) {
        String p = parts[i];
        if(p.startsWith("--")) break; // closing delimiter
        int he = p.indexOf("\r\n\r\n");
        if(he < 0) continue;
        String head = p.substring(0, he);
        String data = p.substring(he + 4);
        if(data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
        String name = param(head, "name");
        String fname = param(head, "filename");
        if(fname != null) {
          file_name = fname;
          file_data = data;
        } else if(name != null) {
          fields.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
      }

      for(Map.Entry<String,String> e : fields.entrySet()) {
        System.out.println("  " + e.getKey() + " = " + e.getValue());
      }
      String rname = fields.get("response_file_name");
      if(rname == null || rname.isEmpty()) {
        reply(ex, 400, "No response_file_name given.");
        return;
      }
      if(file_data == null) {
        reply(ex, 400, "No file uploaded.");
        return;
      }
      Path out = dir.resolve(rname + ".rsp");
      Files.write(out, file_data.getBytes(StandardCharsets.ISO_8859_1));
      System.out.println("  file part '" + file_name + "' (" + file_data.length() + " bytes) saved as " + out);
      reply(ex, 200, "Response file " + rname + ".rsp received.");
    } catch(IOException | RuntimeException e) {
      System.out.println("rsp_server: " + e);
      reply(ex, 500, "Server error.");
    }
  }

  // Value of key="..." in a part's Content-Disposition header, or null.
  static String param(String head, String key) {
    String k = "; " + key + "=\"";
    int i = head.indexOf(k);
    if(i < 0) return null;
    int s = i + k.length();
    return head.substring(s, head.indexOf('"', s));
  }

  static void reply(HttpExchange ex, int code, String text) throws IOException {
    byte[] b = (text + "\n").getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
    ex.sendResponseHeaders(code, b.length);
    try(OutputStream os = ex.getResponseBody()) {
      os.write(b);
    }
  }
}
