package jy.mi;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;

public class  mi  extends JFrame {

  private mi_pop_frame      popfr;
  private int               minw = 328;
  private int               minh = 328;
  private mi_mario_worker  mimario;
  private mi_mar           mimar;
  private String           modname;
  private String           popname_pan1;
  private String           popname_pan2;
  private int              pan1_xi;
  private int              pan1_yi;
  private int              pan1_zi;

  JLabel          prog_lab;
  
  // This constructor contains all of the functionality.
  private mi(String infile, String ndfile) {

    // The working directory becomes a file URL ending in a separator, so a relative model name
    // resolves inside it instead of replacing its last segment. A leading '/' means Unix-style
    // paths; anything else is taken as a Windows path.
    String s = System.getProperty("user.dir");
    String base_str;
    if(s.charAt(0) == '/') {
      base_str = "file:" + s + "/";
    } else {
      base_str = "file:" + s + "\\";
    }
    URL doc_base_url = null;
    try {
      doc_base_url = new URL(base_str);
    } catch (IOException e) {
      System.out.println("  *** Could not make doc_base. IOExcpetion");
      System.exit(0);
    }

    // With no command-line argument the program stops before any window is built.
    if(infile == null) {
      System.out.println("  <infile> is null");
      System.exit(0);
    }
    modname = infile;

    // Make URL for mar file
    URL  marURL = null;
    try {
      // The model name is resolved against the directory URL; a name that is already an absolute
      // URL is used as given.
      marURL = new URL(doc_base_url, modname);
    } catch(MalformedURLException e) {
      System.out.println("  *** Could not make URL for mar file\n");
      System.exit(0);
    }

    // The nData list file, when given, is resolved the same way; nd_path is its URL up to and
    // including the last '/', nd_list the file name. Without it the frame collects responses.
    String nd_path = null;
    String nd_list = null;
    if(ndfile != null) {
      try {
        String nd_url = new URL(doc_base_url, ndfile).toString();
        int k = nd_url.lastIndexOf('/') + 1;
        nd_path = nd_url.substring(0, k);
        nd_list = nd_url.substring(k);
      } catch(MalformedURLException e) {
        System.out.println("  *** Could not make URL for nData list file\n");
        System.exit(0);
      }
    }

    // Set up worker to retrieve mar
    JTextArea tmpta = new JTextArea();
    tmpta.setEditable(false);
    prog_lab = new JLabel("dummy");

    mimario = new mi_mario_worker(marURL, tmpta, prog_lab);
    // The worker reports success before execute, and the program stops if it failed.
    boolean succ = mimario.get_success();
    if(succ == false) {
      System.out.println("  Failed worker.");
      System.exit(0);
    }
    mimario.execute();

    // Retrieve mar
    boolean done = false;
    // Polls every 200 ms until the worker yields the mar. A null result or an exception is
    // printed and the program stops, so mimar is non-null after this loop.
    while(done == false) {
      try {
	Thread.sleep(200);
      } catch(InterruptedException e) {
      }
      try {
	mimar = mimario.get();
	if(mimar == null) {
	  System.out.println("    *** mimar is null");
	  System.exit(0);
	} else {
	  done = true;
	}
      } catch(Exception e) {
	System.out.println("  *** Worker failed.  Exception.");
	System.exit(0);
      }
    }

    int xn = mimar.get_xn();
    int yn = mimar.get_yn();

    // Construct pop_frame
    popfr = new mi_pop_frame(nd_path, nd_list, xn, yn, minw, minh);
    popfr.set_mar(mimar);
    popfr.set_mar_name(modname);
    popfr.set_doc_base(doc_base_url);
    popfr.msg_clear("To use: click on units with left and right mouse buttons\n");
    popfr.msg("to see pre- and post-synaptic connections, respectively.");
    popfr.pack();
    popfr.setVisible(true);

    popfr.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  
  } // constructor


  public static void main(String[] args) {
    String infile;
    String ndfile = null;
    if(args.length == 0) {
      infile = null;
    } else {
      infile = args[0];
    }
    if(args.length > 1) {
      ndfile = args[1];
    }

    new mi(infile, ndfile);
  }

}
