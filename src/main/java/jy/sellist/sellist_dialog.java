/*
 * Shows a modal dialog with a combo box of strings and lets the user pick one with Enter or back
 * out with Cancel. The strings come either from a list passed in or from the lines of a text
 * resource read through a URL. In "key1" mode each line is split into a leading key and display
 * text. Each constructor fills sdata first and then calls initComponents, which builds the widgets
 * from it. After the dialog is hidden, getValidatedText and get_sdata report the choice, or null
 * if it was cancelled.
 */
package jy.sellist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/*  Modal dialog box for selecting item of sdata list
*/


public class sellist_dialog  extends JDialog implements ActionListener
{
  /**
   * Number of entries in sdata; init_from_url sets it to -1 when the resource cannot be read.
   */
  int          nsel = 0;
  String [ ]   sdata;
  /**
   * Filled only in "key1" mode, index-aligned with sdata and with the combo box entries.
   */
  String [ ]   key1;
  /**
   * Either "simple" or "key1"; getValidatedText returns null for any other value.
   */
  String       sel_mode;

  /**
   * Starts true, so a dialog closed by any route counts as cancelled; only the Enter button clears
   * it.
   */
  private boolean cancel_flag = true;

  private boolean colorflag = false;

  private JComboBox   sel_list;

  private JPanel      pantop;
  private JPanel      pan_nor;
  private JPanel      pan_east;
  private JPanel      pan_west;
  private JPanel      sellist;
  private JPanel      panbut;

  private JButton     tbutton_01;
  private JButton     tbutton_02;

  private int           npar;
  private JLabel []     plabel;
  private JTextField [] pfield;
  private JLabel []     ulabel;

  private  String error_str = null;

  /* Constructor for dialog box with specified initial content */

  public sellist_dialog
    ( Frame parentFrame, ArrayList<String> inlist, String title )
  {
    // The true argument makes the dialog modal, so setVisible(true) blocks the caller until
    // clearAndHide hides it.
    super ( parentFrame, true );
    setTitle ( title );
    sel_mode = "simple";
    nsel = inlist.size();
    sdata = new String[nsel];
    for ( int i=0; i<nsel; i++ )
      sdata[i] = inlist.get(i);
    initComponents();
  }

  /* Constructor for dialog box with default URL for content */

  public sellist_dialog
    ( Frame parentFrame, URL doc_base, String infile, String title )
  {
    super ( parentFrame, true );
    setTitle ( title );
    sel_mode = "simple";
    try
    {
      // infile is resolved against doc_base, so a base ending in "data/" with infile "list.txt"
      // reads data/list.txt beside it.
      init_from_url ( new URL(doc_base,infile) );
      // When the URL or the read fails, the components are never built; callers check
      // get_error() before showing the dialog.
      if ( error_str != null ) return;
    }
    catch ( MalformedURLException e )
    {
      System.out.println ( "*** infile:  "+infile );
      System.out.println ( "*** doc_base:  "+doc_base );
      System.out.println ( "sellist_diaglog.java:  Bad URL" );
      error_str = "Bad URL";
      return;
    }
    initComponents();
  }

  public sellist_dialog ( Frame parentFrame, String infile, String title )
  {
    super ( parentFrame, true );
    setTitle ( title );
    sel_mode = "simple";
    try
    {
      // Here infile must be a complete URL string, otherwise the MalformedURLException path sets
      // error_str.
      init_from_url ( new URL(infile) );
      if ( error_str != null ) return;
    }
    catch ( MalformedURLException e )
    {
      System.out.println ( "*** infile:  "+infile );
      System.out.println ( "sellist_diaglog.java:  Bad URL" );
      error_str = "Bad URL";
      return;
    }
    initComponents();
  }

  public sellist_dialog ( Frame parentFrame, String infile, String sel_mode, String title )
  {
    super ( parentFrame, true );
    setTitle ( title );
    this.sel_mode = sel_mode;
    try
    {
      init_from_url ( new URL(infile) );
      if ( error_str != null ) return;
      // Example: the line "A12   Red apple" gives key1 "A12" and display text "Red apple".
      if ( sel_mode.compareTo("key1") == 0 )
      {
        // Split each line into a leading key and the remaining text
        key1 = new String[nsel];
        for ( int i=0; i<nsel; i++ )
        {
          String sval = sdata[i];
          int j0 = sval.indexOf(" ");
          key1[i] = sval.substring(0,j0);
          while ( sval.charAt(j0) == ' ' ) j0++;
          sdata[i] = sval.substring(j0);
        }
      }
    }
    catch ( MalformedURLException e )
    {
      System.out.println ( "*** infile:  "+infile );
      System.out.println ( "sellist_diaglog.java:  Bad URL" );
      error_str = "Bad URL";
      return;
    }
    initComponents();
  }

  private void initComponents ()
  {
    // Combo index i matches sdata[i] and key1[i], which the getters rely on.
    sel_list = new JComboBox(sdata);
    sel_list.setSelectedIndex(0);
    sel_list.addActionListener(this);

    sellist = new JPanel ();
    sellist.add(sel_list);

    tbutton_01 = new JButton("Enter");
    tbutton_02 = new JButton("Cancel");

    tbutton_01.addActionListener(this);
    tbutton_02.addActionListener(this);

    panbut = new JPanel ();
    panbut.add(tbutton_01);
    panbut.add(tbutton_02);

    pan_nor = new JPanel();
    // Empty spacer panels pad the BorderLayout: 20 pixels on top and 30 on each side; colorflag
    // gives them backgrounds that show their extents.
    pan_nor.setPreferredSize(new Dimension(0,20));
    if ( colorflag ) pan_nor.setBackground(Color.blue);
    pan_east = new JPanel();
    pan_east.setPreferredSize(new Dimension(30,0));
    if ( colorflag ) pan_east.setBackground(Color.yellow);
    pan_west = new JPanel();
    pan_west.setPreferredSize(new Dimension(30,0));
    if ( colorflag ) pan_west.setBackground(new Color(0.6f,0.5f,0.5f));

    pantop = new JPanel();
    pantop.setLayout(new BorderLayout(0,0));
    pantop.add(sellist,"Center");
    pantop.add(panbut,"South");
    pantop.add(pan_nor,"North");
    pantop.add(pan_east,"East");
    pantop.add(pan_west,"West");
    setContentPane(pantop);

    // Routing the window close button through this listener makes it behave exactly like Cancel.
    setDefaultCloseOperation ( JDialog.DO_NOTHING_ON_CLOSE );
    addWindowListener ( new WindowAdapter()
    {
      @Override
      public void windowClosing ( WindowEvent e )
      {
        cancel_flag = true;
        clearAndHide();
      }
    }
    );
  }

  private void init_from_url ( URL inurl )
  {
    try
    {
      // First pass counts the lines, second pass stores them
      BufferedReader br = new BufferedReader(new InputStreamReader(inurl.openStream()));
      // The first pass only counts lines so the array can be sized; the stream is then opened and
      // read again, so the resource is fetched twice.
      int i=0;
      while ( br.readLine() != null )
      {
        i++;
      }
      if ( br != null ) br.close();

      sdata = new String [i];
      nsel = i;

      br = new BufferedReader(new InputStreamReader(inurl.openStream()));
      i=0;
      String line;
      while ( (line = br.readLine()) != null )
      {
        sdata[i] = line;
        i++;
      }
      if ( br != null ) br.close();
    }
    catch ( IOException e ) { nsel = -1; error_str = "Could not open input stream";}
  }

  //********************************************************************************
  // Methods for receiving the selection from the end user

  //  Retrieve the selected item, or its key in "key1" mode
  public String getValidatedText ()
  {
    // A cancelled or closed dialog yields null rather than the last highlighted item.
    if ( cancel_flag ) return null;
    if ( sel_mode.compareTo("simple") == 0 )
    {
      return (String) sel_list.getSelectedItem();
    }
    else if ( sel_mode.compareTo("key1") == 0 )
    {
      // Returns the key split off the selected line, not the text the user saw.
      return key1 [ sel_list.getSelectedIndex() ];
    }
    else
    { 
      return null; 
    }
  }

  public String get_sdata ()
  {
    if ( cancel_flag ) return null;
    // Returns the displayed text in either mode, the counterpart of getValidatedText in "key1"
    // mode.
    return sdata [ sel_list.getSelectedIndex() ];
  }

  // Retreive information about input errors
  public String get_error () { return error_str; }

  //********************************************************************************
  // Action listeners and window closing event response

  //  Respond to action performed here
  @Override
  public void actionPerformed ( ActionEvent e )
  {
    // Events whose source is one of the first npar pfield entries return early without changing
    // the result.
    int id = -1;
    for ( int i=0; i<npar; i++ )
    {
      if ( e.getSource().equals(pfield[i]) ) id = i;
    }
    if ( id > -1 ) return;

    if ( e.getSource().equals(tbutton_01) )
    {
      // Enter is the only action that marks the selection as accepted.
      clearAndHide ();
      cancel_flag = false;
    }
    else if ( e.getSource().equals(tbutton_02) )
    {
      cancel_flag = true;
      clearAndHide ();
    }
    else if ( e.getSource().equals(sel_list) )
    {
    }
  }

  public void clearAndHide ()
  {
    // Hides without disposing, so the combo box keeps its selection for the getters called
    // afterwards.
    setVisible ( false );
  }
}
