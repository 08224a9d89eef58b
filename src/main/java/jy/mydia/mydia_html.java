package jy.mydia;

import java.awt.Dimension;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Dialog showing an HTML page, the file name resolved against the given URL, in a scrolling pane of
 * the given size.
 */
public class mydia_html extends JDialog {

  public mydia_html(JFrame parent, URL dir, String fname, String title, int w, int h){

    super(parent,title);

    JEditorPane pane=new JEditorPane();
    pane.setEditable(false);
    try{
      pane.setPage(new URL(dir,fname));
    }
    catch(MalformedURLException e){
      pane.setText("Bad URL:  "+fname);
    }
    catch(IOException e){
      pane.setText("Could not read "+fname);
    }

    JScrollPane scroll_pane=new JScrollPane(pane);
    scroll_pane.setPreferredSize(new Dimension(w,h));
    getContentPane().add(scroll_pane);

  }


}
