/*
 * Shows two linked population panels under a message area, with a bottom bar whose controls depend
 * on the mode chosen at construction. In mode 1 the user picks a data file from a selection
 * dialog. The file loads on a background worker, and when it finishes its channel list becomes a
 * response list shared by both panels and a data tool window opens. In mode 2 both panels share an
 * empty response list from the start; the create button posts the marked units as a response file
 * and closes the frame once sent. Window-closing events from the tool and config windows restore
 * the buttons that opened them.
 */
package jy.mi;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

import jy.mydia.mydia_html;
import jy.nd.ndata;
import jy.nd.ndio_worker;
import jy.nd.ndtool_frame;
import jy.phpcom.phpcom;
import jy.sellist.sellist_dialog;

public class mi_pop_frame extends JFrame implements ActionListener, WindowListener, PropertyChangeListener {
	private URL doc_base;

	Color wt_color = new Color(120,0,160);
	Font font_wt1=new Font("SansSerif", Font.ITALIC, 10);
	Font font_wt=new Font("SansSerif", Font.BOLD, 16);

	private mydia_html help_dial;
	private URL help_dir;
	private JFrame hframe;

	private mi_pop_panel poppan1, poppan2;
	private JPanel pp_pan;
	private JPanel top_pan, bot_pan, res_pan, tit_pan, titbar_pan;  //titbar has model name inside it
	private JButton btt1,btt2,btt_config,btt_help;
	private JTextField rsp_file_name;
	private JTextArea ta;

	private JLabel mar_name_lab;
	private JLabel nd_lab;
	private String mar_name;
	private ndio_worker ndwork;
	private ndata nd;
	private String nd_filename;
	/**
	 * Set when the user presses Cancel, so that the worker's DONE event resets the button instead
	 * of reading a result; the DONE handler clears it again.
	 */
	private boolean ndwork_cancel;
	private ndtool_frame ndt;
	private JLabel nd_prog_lab;
	private String nd_path;
	private String nd_list;

	private int func_mode;         // 1=view data from file, 2=generate and send response file
	/**
	 * In mode 1 this stays null until a data file loads, and it is replaced by a fresh list on
	 * each successful load.
	 */
	private mi_rsp rspo;           //holds response list of trial or units
	
	private mi_ctrl_dyn micon;

	public mi_pop_frame(String nd_path,String nd_list,int max_xn,int max_yn,int min_w,int min_h) {
		this.nd_list=nd_list;
		this.nd_path=nd_path; //full path not including file name.
		setTitle("iModel viewer 1.0.1");
		setFocusable(true);

		// Mode 1 needs both a path and a list name; if either is null the frame runs in mode 2.
		if(nd_path != null && nd_list != null) func_mode=1;
		else func_mode=2;
		ndt=null;

		poppan1=new mi_pop_panel(max_xn,max_yn,min_w,min_h);
		poppan2=new mi_pop_panel(max_xn,max_yn,min_w,min_h);
		// The panels are linked to each other in both directions and both report back to this
		// frame.
		poppan1.set_conn_pan(poppan2);
		poppan2.set_conn_pan(poppan1);
		poppan1.set_frame(this);
		poppan2.set_frame(this);
		poppan1.set_name("Pan1");
		poppan2.set_name("Pan2");

		// Only mode 2 gives the panels a response list here; mode 1 hands one over after a file
		// loads.
		if(func_mode==2) {
			rspo=new mi_rsp();
			poppan1.set_rspo(rspo);
			poppan2.set_rspo(rspo);
		}

		ta=new JTextArea(2,0);
		ta.setEditable(false);
		ta.setMargin(new Insets(5,5,5,5));
		ta.append("Pre-synaptic inputs\n");

		titbar_pan=new JPanel();
		titbar_pan.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		mar_name_lab=new JLabel("empty");
		mar_name_lab.setFont(font_wt);
		titbar_pan.add(mar_name_lab);
		titbar_pan.setBackground(new Color(230,230,230));
		tit_pan=new JPanel();
		tit_pan.setLayout(new BorderLayout());
		tit_pan.add(titbar_pan,BorderLayout.CENTER);

		top_pan=new JPanel();
		top_pan.setLayout(new BorderLayout());
		top_pan.add(tit_pan, BorderLayout.NORTH);
		JScrollPane pane=new JScrollPane(ta);
		top_pan.add(pane, BorderLayout.CENTER);

		bot_pan=new JPanel();
		bot_pan.setLayout(new BorderLayout());

		res_pan=new JPanel();
		res_pan.setPreferredSize(new Dimension(0,40));
		// btt1 and nd_prog_lab exist only in mode 1, and btt2 and rsp_file_name only in mode 2, so
		// the handlers that use them rely on the matching mode.
		if(func_mode==1) {
			btt1=new JButton();
			btt1.setText("Select nData File");
			btt1.addActionListener(this);
			nd_prog_lab=new JLabel("-");
			res_pan.add(btt1);
			res_pan.add(nd_prog_lab); //status info for loading nd
		} else if(func_mode==2) {
			btt2=new JButton();
			btt2.setText("Create response file");
			btt2.addActionListener(this);
			rsp_file_name=new JTextField(12);
			res_pan.add(btt2);
			res_pan.add(rsp_file_name);
		}


		btt_config=new JButton("config");
		btt_config.addActionListener(this);
		btt_config.setEnabled(true);

		btt_help=new JButton("help");
		btt_help.addActionListener(this);
		btt_help.setEnabled(true);

		JPanel bot_pan_w=new JPanel();
		bot_pan_w.add(btt_config);
		JPanel bot_pan_e=new JPanel();
		bot_pan_e.add(btt_help);

		bot_pan.add(bot_pan_w,BorderLayout.WEST);
		bot_pan.add(res_pan,BorderLayout.CENTER);
		bot_pan.add(bot_pan_e,BorderLayout.EAST);

		pp_pan=new JPanel();
		pp_pan.setBackground(new Color(80,80,80));
		pp_pan.add(poppan1);
		pp_pan.add(poppan2);

		setLayout(new BorderLayout());
		add(top_pan, BorderLayout.NORTH);
		add(pp_pan,BorderLayout.CENTER);
		add(bot_pan, BorderLayout.SOUTH);

		// Resolved relative to this class's package, so the help page must sit in a data folder
		// beside the class.
		help_dir=getClass().getResource("data/help.html");
	}

	public mi_pop_panel get_pop_panel1() { return poppan1; }
	public mi_pop_panel get_pop_panel2() { return poppan2; }

	public int get_func_mode() { return func_mode; }

	public void set_mar(mi_mar mar) {
		poppan1.set_mar(mar);
		poppan2.set_mar(mar);
	}
	public void set_mar_name(String s) {
		mar_name=s;
		mar_name_lab.setText(s);
	}
	public void set_doc_base(URL u) { doc_base=u; }
	public void set_pan1_view(String s) { if(poppan1 != null) poppan1.set_pop(s); }
	public void set_pan2_view(String s) { if(poppan2 != null) poppan2.set_pop(s); }
	public void set_pan1_unit(int x,int y,int z) { if(poppan1 != null) poppan1.new_unit(x,y,z,1,1); }

	/**
	 *   Generic interface to update these panels without needing to know
	 * details of the mi_pop_panel class.
	 */
	public void set_pan_config(int index,String key,String value) {
		mi_pop_panel pan=null;
		if(index == 1) pan=poppan1;
		else if(index == 2) pan=poppan2;
		else return;

		// Only the "colorflag" key is handled: the value "1" turns colouring on and any other
		// non-null value turns it off. Other keys, a null value, or an index other than 1 or 2
		// change nothing.
		if(key.compareTo("colorflag")==0 && value != null) pan.set_color_attrib_flag(value.compareTo("1")==0);
	}

	public void msg(String s) {
		if(s != null) ta.append(s);
	}

	public void msg_clear(String s) {
		ta.setText(s);
	}

	public void set_response(String s) {
		if(ndt!=null)ndt.set_chan(s);
	}

	private void read_nd(String fname) {
		nd_filename=fname;
		nd=null;

		URL nd_url=null;
		try {
			// The file name is resolved against doc_base, so a relative name is read from next to
			// that base.
			nd_url=new URL(doc_base,fname);
		} catch(MalformedURLException e) {
			System.out.println("fname:  "+fname);
			System.out.println("ndtool.java:  Bad URL");
			// Re-enabled because the click handler disabled the button before opening the dialog.
			btt1.setEnabled(true);
			return;
		}

		// While the worker runs, the same button acts as Cancel. Pressing it sets ndwork_cancel
		// and calls cancel(false), so the worker is not interrupted.
		btt1.setText("Cancel");
		btt1.setEnabled(true);
		ndwork_cancel=false;
		ndwork=new ndio_worker(nd_url, nd_prog_lab);
		ndwork.addPropertyChangeListener(this);
		// The loaded result is collected in propertyChange once the worker's state becomes DONE.
		ndwork.execute();
	}
	/**
	 * Posts five form fields plus the generated response text as a file upload. Returns whether
	 * it was sent; a failure is printed and shown in the message area.
	 */
	private boolean send_rsp(String file_name) {
		String[] keys=new String[5];
		String[] values=new String[5];

		keys[0]="userid";
		values[0]="lab";
		keys[1]="response_file_name";
		values[1]=file_name;
		keys[2]="model_name";
		values[2]=mar_name_lab.getText();
		keys[3]="n_chan_spike";
		// The spike channel count is the number of marked units; mi_rsp always reports zero float
		// channels.
		values[3]=Integer.toString(rspo.chan_count_s());
		keys[4]="n_chan_float";
		values[4]=Integer.toString(rspo.chan_count_f());

			String file_str=rspo.get_rspfile_str_pop_unit();
			System.out.println("______________STRING FILE:\n"+file_str);
			System.out.println("______________STRING FILE\n");
			// A null file string gives up quietly, with nothing written to the message area.
			if(file_str==null) { return false;
		
			}

			phpcom pcom=new phpcom();
			pcom.post_file("http://www.lab.example/j/emod_get_resp_pop.php",keys,values,"userfile","t.txt","text/plain",file_str);
			if(pcom.get_error()!=null) {
				System.out.println("(mi_pop_frame)  Error from phpcom: " + pcom.get_error());
				msg("Not sent: " + pcom.get_error() + "\n");
				return false;
			}
			return true;
	}

	public void actionPerformed(ActionEvent ae) {
		// A throwaway owner for the selection dialog, disposed at the end of the handler.
		JFrame frame=new JFrame("testing");

		if(ae.getSource().equals(btt1)) {
			if(btt1.getText().compareTo("Cancel")==0) {
				ndwork_cancel=true;
				ndwork.cancel(false);
			} else {
				btt1.setEnabled(false);
				String fname;
				// The path and list name are joined with no separator, so nd_path must already end
				// with one.
				String nd_list_full=nd_path+nd_list;
				sellist_dialog sdial=new sellist_dialog(frame,nd_list_full,"key1","Select nData");
				if(sdial.get_error()!=null) {
					System.out.println("nd_list_full:  "+nd_list_full);
					btt1.setText("No data found.");
				} else {
					sdial.pack();
					sdial.setLocationRelativeTo(frame);
					sdial.setVisible(true);
					String s=sdial.getValidatedText();
					sdial.get_sdata();
					// A null result means the dialog closed without a choice, so the button is
					// simply enabled again.
					if(s==null) {
						btt1.setEnabled(true);
					} else {
						// The chosen key becomes a file name, e.g. path "d/" and key "run1" give
						// "d/run1.nd".
						fname=nd_path+s+".nd";
						read_nd(fname);
					}
				}
			}
		} else if(ae.getSource().equals(btt2)) {
			String scmd=rsp_file_name.getText();
			// The number of units marked so far in the shared response list.
			int n=rspo.get_n();
			if(n<=0) {
				msg_clear("No Units Marked.");
			} else {
				if(scmd.length()==0) {
					msg_clear("Please type a file name to the right of ");
					msg("the 'Create...' button (at bottom).\n");
				} else {
					msg_clear("Creating '"+scmd+".rsp' with " + n + " unit responses\n");
					// Closes this window through the normal window-closing path once sent.
					if(send_rsp(scmd))
						dispatchEvent(new WindowEvent(this,WindowEvent.WINDOW_CLOSING));
				}
			}
		} else if(ae.getSource().equals(btt_help)) {
			hframe=new JFrame("HelpFrame");
		    help_dial=new mydia_html(hframe,help_dir,"help.html","iModel Viewer Help",500,500);
			help_dial.pack();
			help_dial.setLocationRelativeTo(hframe);
			help_dial.setVisible(true);
		} else if(ae.getSource().equals(btt_config)) {
		   btt_config.setEnabled(false);
		   micon=new mi_ctrl_dyn(this);
		   micon.pack();
		   micon.setVisible(true); 
		   micon.addWindowListener(this);
		   micon.setLocationRelativeTo(this);
		} else if(ae.getSource().equals(micon.get_btt1())) {
			System.out.println(" mi-control, btt1");
		}
		frame.dispose();
	}
	public void propertyChange(PropertyChangeEvent pce) {
		if(  "progress" == pce.getPropertyName() ) {
			System.out.println("  progress event");
		} else if(  "state" == pce.getPropertyName() ) {
			if( pce.getNewValue() == SwingWorker.StateValue.DONE) {
				// Checked first because the result of a cancelled worker cannot be read; the
				// button is reset and the flag cleared.
				if(ndwork_cancel) {
					nd_prog_lab.setText("Canceled");
					btt1.setText("Select nData File");
					btt1.setEnabled(true);
					ndwork_cancel=false;
					return;
				} 

				nd=null;
				try {
					// A null result and an exception both end in the reset branch below, each with
					// its own status text.
					nd=ndwork.get();
					if(nd==null) nd_prog_lab.setText("Failed while reading file.");
				} catch(Exception e) {
					nd_prog_lab.setText("Failed to read file.");
				}
				if(nd==null) {
					btt1.setEnabled(true);
					btt1.setText("Select nData File");
				} else {
					nd.set_filename(nd_filename);
					ArrayList<String> al=nd.get_chan_list();

					// The file's channel list becomes the new response list, replacing any earlier
					// one, and both panels share it.
					rspo=new mi_rsp(al);
					poppan1.set_rspo(rspo);
					poppan2.set_rspo(rspo);

					String msg=nd.get_ntrial() + " trials, " + al.size() + " chan, "  + ndwork.get_tot_spikes() + " spks";
					nd_prog_lab.setText(msg);

					ndt=new ndtool_frame(nd,doc_base);
					ndt.pack();
					ndt.setVisible(true);
				    ndt.addWindowListener(this);
					// The button stays disabled and blank while the tool window is open; closing
					// that window restores it.
					btt1.setEnabled(false);
					btt1.setText("");
				}
			}
		}
	}
	public void windowClosing(WindowEvent we) { 
	   // Closing the tool window detaches the response list from both panels and resets the status
	   // label, so another file can be chosen.
	   if(we.getSource().equals(ndt)) {
			btt1.setEnabled(true);
			btt1.setText("Select nData File");
			poppan1.set_rspo(null);
			poppan2.set_rspo(null);
			nd_prog_lab.setText("-");
       } else if(we.getSource().equals(micon)) {
			System.out.println("Closing control window");
			// The config button was disabled when the control window opened, so only one exists at
			// a time; closing it makes the button usable again.
			btt_config.setEnabled(true);

	   }
	}
	public void windowClosed(WindowEvent we) { }
	public void windowOpened(WindowEvent we) { }
	public void windowIconified(WindowEvent we) { }
	public void windowDeiconified(WindowEvent we) { }
	public void windowActivated(WindowEvent we) { }
	public void windowDeactivated(WindowEvent we) { }
}
