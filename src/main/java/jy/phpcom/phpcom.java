package jy.phpcom;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts form fields and one file to a web page as multipart/form-data. The connection is made by
 * HttpURLConnection, so the standard http.proxyHost and http.proxyPort settings apply.
 */
public class phpcom {

  private String err_str;

  public phpcom() { err_str=null; }

  /**
   * null after a post the server accepted with a 2xx status, otherwise what failed.
   */
  public String get_error() { return err_str; }

  /**
   * One POST: each keys[i] is sent as a form field with values[i], then content as a file part
   * named file_field with the given file name and Content-Type. The reply is read and dropped.
   */
  public void post_file(String url,String[] keys,String[] values,String file_field,
                        String file_name,String mime_type,String content){
    err_str=null;
    String boundary="----phpcom"+Long.toHexString(System.nanoTime());

    StringBuilder sb=new StringBuilder();
    for(int i=0; i<keys.length; i++){
      sb.append("--").append(boundary).append("\r\n");
      sb.append("Content-Disposition: form-data; name=\"").append(keys[i]).append("\"\r\n\r\n");
      sb.append(values[i]).append("\r\n");
    }
    sb.append("--").append(boundary).append("\r\n");
    sb.append("Content-Disposition: form-data; name=\"").append(file_field);
    sb.append("\"; filename=\"").append(file_name).append("\"\r\n");
    sb.append("Content-Type: ").append(mime_type).append("\r\n\r\n");
    sb.append(content).append("\r\n");
    sb.append("--").append(boundary).append("--\r\n");
    byte[] body=sb.toString().getBytes(StandardCharsets.UTF_8);

    HttpURLConnection con=null;
    try{
      con=(HttpURLConnection)new URL(url).openConnection();
      con.setRequestMethod("POST");
      con.setDoOutput(true);
      con.setRequestProperty("Content-Type","multipart/form-data; boundary="+boundary);
      OutputStream os=con.getOutputStream();
      os.write(body);
      os.close();

      int code=con.getResponseCode();
      InputStream is=(code>=200 && code<300) ? con.getInputStream() : con.getErrorStream();
      if(is!=null){
        is.readAllBytes();
        is.close();
      }
      if(code<200 || code>=300){
        String status=con.getHeaderField(0);
        err_str=(status!=null) ? status : "HTTP status "+code;
      }
    }
    catch(IOException e){
      err_str="No connection to "+url+": "+e;
    }
    finally{
      if(con!=null) con.disconnect();
    }
  }

}
