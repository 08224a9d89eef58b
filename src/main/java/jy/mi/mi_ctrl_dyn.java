/*
 * Builds a Swing window titled Dynamic Response on a BorderLayout. It has a top strip with a
 * Select Model button and two labels, a read-only scrolling text area in the center, a bottom
 * strip with a second button, and fixed-width side margins. The constructor stores the owning
 * mi_pop_frame before calling init_components, because the Select Model button registers that
 * frame as its listener. get_btt1 hands the same button back so the frame can recognise its
 * events. The second button starts disabled and reports to this window's own actionPerformed.
 */
package jy.mi;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class  mi_ctrl_dyn  extends JFrame implements ActionListener {

  // GUI components
  private Container       container;
  private URL             doc_base;
  private String          title_str = "nData Viewer  1.0.13";
  private JPanel          pan_top;
  private JPanel          pan_bot;
  private JPanel          pan_ctr;
  private JPanel          pan_est;
  private JPanel          pan_wst;
  private JPanel          pan_modsel;
  private JButton         btt1;
  private JButton         btt2;
  private JLabel          label_mod;
  private JLabel          label_prog;
  private JTextArea       txta;
  
  /**
   * When true, each layout panel gets its own background colour, so the five regions can be told
   * apart on screen.
   */
  private boolean         colorflag = true;
  
  private mi_pop_frame     parent_mpf;


  public mi_ctrl_dyn(mi_pop_frame mpf) {

    super();

    this.setPreferredSize(new Dimension(200, 300));

    // Must be set before init_components runs, since that method passes this frame to the first
    // button's addActionListener.
    parent_mpf = mpf;

    // Set title
    this.setTitle("Dynamic Response");

    init_components();

  } // constructor


  // Initializes and lays out GUI components
  private void init_components() {

    // Initialize main container for GUI
    container = getContentPane();        
    container.setLayout(new BorderLayout());

    // Buttons
    btt1 = new JButton();
    btt1.setText("Select Model");
    btt1.addActionListener(parent_mpf);

    btt2 = new JButton();
    btt2.setText("Open Connections Window");
    btt2.addActionListener(this);
    btt2.setEnabled(false);

    // Labels
    label_mod = new JLabel("Model:  -");
    label_prog = new JLabel("-");

    // Panels for layout
    pan_est = new JPanel();
    // BorderLayout uses only the width of an east or west child and only the height of a north or
    // south child, so the zero parts of these sizes are filled in by the layout.
    pan_est.setPreferredSize(new Dimension(30, 0));
    if(colorflag)  pan_est.setBackground(Color.blue);
    
    pan_wst = new JPanel();
    pan_wst.setPreferredSize(new Dimension(30, 0));
    if(colorflag)  pan_wst.setBackground(Color.cyan);
    
    pan_bot = new JPanel();
    pan_bot.setPreferredSize(new Dimension(0, 30));
    if(colorflag)  pan_bot.setBackground(Color.pink);

    pan_top = new JPanel();
    pan_top.setLayout(new BorderLayout());
    pan_top.setPreferredSize(new Dimension(0, 80));
    if(colorflag)  pan_top.setBackground(Color.green);

    pan_ctr = new JPanel();
    pan_ctr.setLayout(new BorderLayout());    
    if(colorflag)  pan_ctr.setBackground(Color.yellow);

    pan_modsel = new JPanel();
    pan_modsel.setPreferredSize(new Dimension(0, 80));
    pan_modsel.add(btt1);
    pan_modsel.add(label_mod);
    pan_modsel.add(label_prog);

    // Scrolling text area (located in center panel)
    txta = new JTextArea();
    txta.setEditable(false);
    txta.setMargin(new Insets(5, 5, 5, 5));
    JScrollPane scroll_pane = new JScrollPane(txta);

    // Pack into top panel
    pan_top.add(pan_modsel, BorderLayout.NORTH);

    // Pack into center panel
    pan_ctr.add(scroll_pane, BorderLayout.CENTER);

    // Pack into bottom panel
    pan_bot.add(btt2);

    // Pack into container
    container.add(pan_top, BorderLayout.NORTH);
    container.add(pan_bot, BorderLayout.SOUTH);
    container.add(pan_ctr, BorderLayout.CENTER);
    container.add(pan_wst, BorderLayout.WEST);
    container.add(pan_est, BorderLayout.EAST);

  } // init_components

  public JButton  get_btt1() {
    return btt1;
  }


  /**
   * Compares the event source with the two buttons by equals; events from any other source do
   * nothing.
   */
  public void actionPerformed(ActionEvent evt) {

    if(evt.getSource().equals(btt1)) {
      System.out.println("Button1");
    } else
    if(evt.getSource().equals(btt2)) {
      System.out.println("Button2");
    }
  }


} // object mi_ctrl_dyn
