package jy.mi;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jy.myfrm.myfrm_rad;

public class mi_pop_panel extends JPanel implements ActionListener,MouseListener,KeyListener,ChangeListener,ComponentListener{

  private String name; 
  private boolean pflag=false;
  private int width;
  private int height;
  private int max_xn;
  private int max_yn;

  // Minimum width and height
  private int min_w;
  private int min_h;

  private JLabel view_coord;
  private mi_pop_view view;
  private mi_scale_bar pop_sbar;
  private JPanel pop_ctrl;

  private JPanel zpan;
  private JLabel zpan_label;
  private SpinnerNumberModel zpan_spin_mod;
  private JSpinner zpan_spin; 
  private JTextField tfield;

  private JComboBox laysel;
  private mi_pop_panel conpan;

  private JButton resp_butt;
  private boolean resp_flag; //whether new_unit signals response
  private mi_rsp rspo; //mi_rsp object to store responsive cells

  private mi_mar mimar;
  private mi_pop_frame mframe;

  // Type of input display
  int disp_type;

  // Variables for selecting indirect connections
  private JRadioButton rbutts[];
  private mi_input rbutts_inp[];
  private mi_pop rbutts_pop_here;
  private mi_pop rbutts_pop_there;
  private myfrm_rad mfrad;


  public mi_pop_panel(int max_xn, int max_yn, int min_w, int min_h){

    // Focusability is needed for keyPressed to receive events.
    this.setFocusable(true);
    this.addKeyListener(this);

    this.max_xn=max_xn;
    this.max_yn=max_yn;
    this.min_w=min_w;
    this.min_h=min_h;

    // init_components reads max_xn, max_yn, min_w and min_h, so they must be assigned first.
    init_components();

    mimar=null;
    mframe=null;
    resp_flag=false;
    disp_type=0;
    rbutts=null;
    rbutts_inp=null;

  }


//------------------------------------------------------------
// Initialize components
//------------------------------------------------------------
  private void init_components(){

    view=new mi_pop_view();
    compute_view_size(view); // compute based on view margins
    view.setPreferredSize(new Dimension(width,height));
    view.addMouseListener(this);
    view.addComponentListener(this);

    view_coord=new JLabel();
    view_coord.setText("- -");
    view_coord.setForeground(Color.white);

    zpan=new JPanel();
    zpan.setBackground(Color.black);
    zpan_label=new JLabel("z");
    zpan_label.setForeground(Color.white);
    // Range 0..0 until set_pop raises the maximum to the layer count minus one.
    zpan_spin_mod=new SpinnerNumberModel(0,0,0,1);
    zpan_spin=new JSpinner(zpan_spin_mod);
    tfield = ((JSpinner.NumberEditor) zpan_spin.getEditor()).getTextField();
    tfield.setBackground(Color.black);
    tfield.setForeground(Color.white);
    zpan_spin.addChangeListener(this);
    zpan.add(zpan_spin);
    zpan.add(zpan_label);

    laysel=new JComboBox();
    laysel.addActionListener(this);

    resp_butt=new JButton();
    resp_butt.setText("plot");
    resp_butt.addActionListener(this);
    resp_butt.setEnabled(false);

    pop_ctrl=new JPanel();
    pop_ctrl.setBackground(Color.black);
    pop_ctrl.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
    pop_ctrl.add(view_coord);
    pop_ctrl.add(zpan);
    pop_ctrl.add(laysel);
    pop_ctrl.add(resp_butt);


    pop_sbar=new mi_scale_bar(128,20);

    setLayout(new BorderLayout());
    add(view,BorderLayout.CENTER);
    add(pop_ctrl,BorderLayout.SOUTH);
    add(pop_sbar,BorderLayout.NORTH);

  }


//------------------------------------------------------------
// Compute outer view panel width and height
//------------------------------------------------------------
  private void compute_view_size(mi_pop_view pop_view){

    int marg_min=pop_view.get_marg_min();
    int sep_min=pop_view.get_sep_min();

    // Box width is 3 px, separation sep_min
    int w=max_xn*3+(max_xn-1)*sep_min+2*marg_min;
    // With max_xn=10, separation 1 and margin 5, w is 10*3+9*1+2*5=49 before the minimum is
    // applied.
    if(w<min_w){w=min_w;}

    int h=max_yn*3+(max_yn-1)*sep_min+2*marg_min;
    if(h<min_h){h=min_h;}

    // After these two lines both sides equal the larger one, so the view is square.
    if(w<h){w=h;}
    if(h<w){h=w;}

    this.width=w;
    this.height=h;

  }


//------------------------------------------------------------
// Store pointer to mi_mar
//------------------------------------------------------------
  public void set_mar(mi_mar mimar){

    this.mimar=mimar;
    update_layer_select();
    
  }


//------------------------------------------------------------
// Store pointer to connected panel
//------------------------------------------------------------
  public void set_conn_pan(mi_pop_panel conpan){

    this.conpan=conpan;
    
  }


//------------------------------------------------------------
// Store pointer to containing frame
//------------------------------------------------------------
  public void set_frame(mi_pop_frame mframe){
    this.mframe=mframe;
  }


//------------------------------------------------------------
// Set name
//------------------------------------------------------------
  public void set_name(String name){

    this.name=name; 

    if(view!=null){ 
      view.set_name(name);
    }

  }


//------------------------------------------------------------
// Set flag for displaying cell attributes
//------------------------------------------------------------
  public void set_color_attrib_flag(boolean val){
    view.set_color_attrib_flag(val);
  }


//------------------------------------------------------------
// Register mi_rsp object
//------------------------------------------------------------
  public void set_rspo(mi_rsp rspo){

    this.rspo=rspo;
    if(view!=null){
      view.set_rspo(rspo);

      if(rspo!=null){
        // Force immediate update in case current population is marked
        view.set_zi(view.get_zi());
        // resp_flag lets new_unit enable the plot button, which also requires function mode 1 in
        // the frame.
        resp_flag=true;
      }
      else{
        // Without a response store the plot button stays disabled.
        resp_flag=false;
        this.resp_butt.setEnabled(false);
      }
      
    }
  }


//------------------------------------------------------------
// Access view
//------------------------------------------------------------
  public mi_pop_view get_view(){return view;}


//------------------------------------------------------------
// Access name
//------------------------------------------------------------
  public String get_name(){return name;}


//------------------------------------------------------------
// Make list of indirect connection radio buttons
//------------------------------------------------------------
  private void make_indir_rbutt_list(){

    // Count inputs from intermediate populations that receive
    // input from the other panel's population
    mi_pop here_pop=view.get_pop();
    // With no connected panel the previous button list is left unchanged.
    if(conpan==null){return;}
    mi_pop there_pop=conpan.get_view().get_pop();
    int count=0;
    int nin=here_pop.get_nin();
    for(int in_idx=0;in_idx<nin;in_idx++){
      mi_input inp=here_pop.get_in_i(in_idx);
      if(inp==null){continue;}

      // Skip background inputs 
      if((inp.get_itype()).compareTo("bg")==0){continue;}

      // Counted only when the intermediate population itself receives input from the other panel's
      // population, i.e. a two-step path.
      mi_pop pre_pop=inp.get_pre();

      // Skip direct connections
      if(pre_pop==there_pop){continue;}

      // Exclude if no direct connection from other panel's population
      if(pre_pop.get_in_pop(there_pop)!=null){count++;}
    }

    // The population pair is cached so draw_pre_syn_indirect rebuilds the list only when either
    // side changes.
    if(count>0){

      // Create button widgets
      rbutts=new JRadioButton[count];
      rbutts_inp=new mi_input[count];
      rbutts_pop_here=here_pop;
      rbutts_pop_there=there_pop;

      int btn_idx=0;
      // This pass must apply exactly the filters of the counting pass, or the arrays sized by
      // count would be overfilled or left with null slots.
      for(int in_idx=0;in_idx<nin;in_idx++){
        mi_input inp=here_pop.get_in_i(in_idx);
        if(inp==null){continue;}
        if((inp.get_itype()).compareTo("bg")==0){continue;}
        mi_pop pre_pop=inp.get_pre();
        if(pre_pop==there_pop){continue;}
        if(pre_pop.get_in_pop(there_pop)!=null){
          String s=inp.get_pre().get_name();
          rbutts[btn_idx]=new JRadioButton(s);
          rbutts[btn_idx].addActionListener(this);
          rbutts_inp[btn_idx]=inp;
          // Only the first intermediate starts selected.
          if(btn_idx==0){
            rbutts[btn_idx].setSelected(true);
          }
          else{
            rbutts[btn_idx].setSelected(false);
          }
          btn_idx++;
        }
      }

    }
    else{ // no indirect inputs
      rbutts=null;
      rbutts_inp=null;
    }

  }


//------------------------------------------------------------
// Draw presynaptic connections for current unit in connection panel
//------------------------------------------------------------
  public void draw_pre_syn(int xi,int yi){

    int zi=zpan_spin_mod.getNumber().intValue();

    mi_pop here_pop=view.get_pop();
    if(conpan==null){System.out.println(
      "TD: Connection panel is null");
      return;
    }
    mi_pop_view there_view=conpan.get_view();
    mi_pop there_pop=there_view.get_pop();

    int found=0;
    int nin=here_pop.get_nin();
    // The view's input list is cleared only on the first match. When nothing matches, the previous
    // list stays and the view is reset below instead. An input counts when either of its
    // presynaptic populations is the other panel's.
    for(int in_idx=0;in_idx<nin;in_idx++){

      if(pflag){System.out.println("nin = "+nin+
        "  i "+in_idx);}
      mi_input inp=here_pop.get_in_i(in_idx);
      if(inp==null){
        if(pflag){System.out.println(
          "DRAW_PRE_SYN:  Input is null");}
      }
      else if(((inp.get_itype()).compareTo("bg"))==0){
        if(pflag){System.out.println(
          "DRAW_POST_SYN:  bg input");}
      }
      else if((inp.get_pre() == there_pop) || 
         (inp.get_pre2() == there_pop)){

        // Initialize input list on first pass
        if(found==0){there_view.reset_input();}
        found=1;
        there_view.add_input(inp);
      }

    }

    // For an input population the previous overlay is left in place, and only the legend is
    // cleared.
    if(found==0){
      // No connections
      if(view.is_input()!=true){ 
        mframe.msg_clear("No connections.\n");
        there_view.reset();
      }
      conpan.set_syn_label("");
    }
    else{ // valid connection(s)

      // Draw one cell
      there_view.draw_input_pre_syn_for_cell(there_pop,
        (xi*(view.get_pop().get_yn())+yi)*
        view.get_pop().get_zn()+zi);
      there_view.repaint();

      // Update message
      conpan.update_weight_message();
      mframe.msg_clear(there_view.get_msg_str());

      mframe.msg("\n");

      // Update synaptic label legend
      conpan.set_syn_label("pre-syn");

    } 

  }



//------------------------------------------------------------
// Draw indirect presynaptic connections for current unit in conn panel
//------------------------------------------------------------
  public void draw_pre_syn_indirect(int xi,int yi){

    int zi=zpan_spin_mod.getNumber().intValue();
    mi_pop here_pop=view.get_pop();
    if(conpan==null){
      mframe.msg_clear("DRAW_PRE_SYN_INDIRECT: Conn panel is null");
      return;
    }
    mi_pop_view there_view=conpan.get_view();
    mi_pop there_pop=there_view.get_pop();

    // Make button list if null or connection changed
    if(rbutts==null){
      make_indir_rbutt_list();
    }
    else if ((here_pop!=rbutts_pop_here)||
             (there_pop!=rbutts_pop_there)){
      make_indir_rbutt_list();
    }

    // Still null after a rebuild means no two-step path exists. The list is then rebuilt on every
    // call until one does.
    if(rbutts==null){
      mframe.msg_clear("'"+here_pop.get_name()+"' receives no di-synaptic inputs from '"+there_pop.get_name()+"'.\n");
      there_view.reset();
      return;
    }

    // Create list of selected inputs.  The number equals the number
    // of direct inputs to the connection panel's population from
    // intermediate populations that are also connected to the
    // focus population.

    // Use rbutts_inp to access mi_input
    int sel_count=0;
    for(int btn=0;btn<rbutts.length;btn++){
      if(rbutts[btn].isSelected()){sel_count++;}
    }

    if(sel_count>0){

      // Flat cell index is x-major, then y, then z. With yn=4, zn=2, xi=1, yi=3, zi=1 it is
      // (1*4+3)*2+1=15. draw_pre_syn and draw_post_syn use the same formula.
      int cell=(xi*(view.get_pop().get_yn())+yi)*
        view.get_pop().get_zn()+zi;

      // Construct list of selected inputs
      int sel_pos=0;
      mi_input mi_inputs[]=new mi_input[sel_count];
      for(int btn=0;btn<rbutts.length;btn++){
        if(rbutts[btn].isSelected()){
          mi_inputs[sel_pos]=rbutts_inp[btn];
          sel_pos++;
        }
      }

      // Draw one cell
      there_view.reset_input();
      // Only the first selected input is registered with the view. The full selection goes to the
      // indirect draw call.
      there_view.add_input(mi_inputs[0]);
      there_view.draw_input_pre_indir_cell(cell,mi_inputs);
      there_view.repaint();

      // Update message
      conpan.update_weight_message();
      mframe.msg_clear(there_view.get_msg_str());

      // Update synaptic label legend
      conpan.set_syn_label("pre-syn");
    }
    else{ // No connections
      if(view.is_input()!=true){ 
        mframe.msg_clear("No connections.\n");
        there_view.reset();
      }
      conpan.set_syn_label("");
    }
  }


//------------------------------------------------------------
// Draw postsynaptic connections for current unit in connection panel
//------------------------------------------------------------
  public void draw_post_syn(int xi,int yi){

    if(conpan==null){return;}

    int zi=zpan_spin_mod.getNumber().intValue();
    mi_pop here_pop=view.get_pop();
    mi_pop_view there_view=conpan.get_view();
    mi_pop there_pop=there_view.get_pop();
    
    int found=0;
    // Post-syn works in the reverse direction: it scans the other population's inputs for ones
    // whose presynaptic population is this one.
    int nin=there_pop.get_nin();
    
    for(int in_idx=0;in_idx<nin;in_idx++){
      
      mi_input inp=there_pop.get_in_i(in_idx);
      if(inp==null){continue;}
      if((inp.get_itype()).compareTo("bg")==0){continue;}
      if(inp.get_pre()==here_pop){
      
        // Initialize input list on first pass
        if(found==0){there_view.reset_input();}
        found=1;
        there_view.add_input(inp);
      }
    }
    
    if(found==0){
    
      // No connections
      if(view.is_input()!=true){
        mframe.msg_clear("No connections.\n");
        there_view.reset();
        set_syn_label("");
      }
      conpan.set_syn_label("");
    }
    else{ // valid connections
      
      // Draw one cell
      there_view.draw_input_post_syn_for_cell(
        (xi*(view.get_pop().get_yn())+yi)*
        view.get_pop().get_zn()+zi);
      there_view.repaint();

      // Update message
      conpan.update_weight_message();
      mframe.msg_clear(there_view.get_msg_str());
      
      // Update synaptic label legend
      conpan.set_syn_label("post-syn");
    }
  
  }
  

//------------------------------------------------------------------------------
// Update connection selection
//------------------------------------------------------------------------------
  public void update_layer_select(){
    // Adding to the emptied box selects the first name and fires actionPerformed. While the view
    // has no population, that call runs set_pop with the first name. mimar must be set before this
    // runs.
    laysel.removeAllItems();
    int npop=mimar.get_npop();
    for(int idx=0;idx<npop;idx++){
      String s=mimar.get_pop(idx).get_name();
      laysel.addItem(s);
    }
  }


//------------------------------------------------------------
// Update scale bar to correspond with new population
//------------------------------------------------------------
public void update_scale_bar(mi_pop pop){

  double px_per_unit;
  double bar_px;
  double units;

  int len;
  String label;
  double units_bar;

  // Determine scale bar units by calculating units (deg or um)
  // covered by 1/4 of view
  mi_area area=pop.get_area();
  int boxw=view.get_boxw();
  // The bar is sized to at most a quarter of the view. With pixw=400, bar_px=100. At
  // px_per_unit=0.5 that covers 200 units. Since 200 is not >200, 100 um is chosen, giving a 50 px
  // bar.
  bar_px=view.get_pixw()/4.;

  if(area!=null){ // Micron-scale units

    // Get px per unit
    px_per_unit=boxw/((double)(pop.get_xf()*
      area.get_xf())*area.get_umx());

    // Choose units-per-bar based on bar_px and px_per_unit
    units=bar_px/px_per_unit;
    // The largest step strictly below the covered distance is chosen, so the bar never exceeds
    // bar_px.
    if(units > 1000.){
      units_bar=1000.;
      label="1 mm";
    }
    else if(units > 500.){
      units_bar=500.;
      label="500 um";
    }
    else if(units > 200.){
      units_bar=200.;
      label="200 um";
    }
    else if(units > 100.){
      units_bar=100.;
      label="100 um";
    }
    else if(units > 50.){
      units_bar=50.;
      label="50 um";
    }
    else if(units > 20.){
      units_bar=20.;
      label="20 um";
    }
    else if(units > 10.){
      units_bar=10.;
      label="10 um";
    }
    else if(units > 5.){
      units_bar=5.;
      label="5 um";
    }
    else if(units > 2.){
      units_bar=2.;
      label="2 um";
    }
    else{
      units_bar=1.;
      label="1 um";
    }
    
  }
  else{ // Visual space units
    
    // Get px per unit
    px_per_unit=boxw/(pop.get_xf()*mimar.get_sscale());

    // Choose units-per-bar based on bar_px and px_per_unit
    units=bar_px/px_per_unit;
    
    if(units > 20.){
      units_bar=20.;
      label="20 deg";
    }
    else if(units > 10.){
      units_bar=10.;
      label="10 deg";
    }
    else if(units > 5.){
      units_bar=5.;
      label="5 deg";
    }
    else if(units > 2.){
      units_bar=2.;
      label="2 deg";
    }
    else if(units > 1.){
      units_bar=1.;
      label="1 deg";
    }
    else if(units > .5){
      units_bar=.5;
      label="0.5 deg";
    }
    else if(units > .2){
      units_bar=.2;
      label="0.2 deg";
    }
    else{
      units_bar=.1;
      label="0.1 deg";
    }
 
  }

  // Truncation to int can shorten the bar by under one pixel.
  len=(int)(units_bar*px_per_unit);
  
  // Update bar label and length
  pop_sbar.set_label_str(label);
  pop_sbar.set_length(len);
  pop_sbar.repaint();

}


//------------------------------------------------------------------------------
// Print short message about current position
//------------------------------------------------------------------------------
  void attrib_message(){

    // Return if mouse is not over a valid area
    if(view.is_current_unit()!=true){return;}

    int xi=view.get_xi();
    int yi=view.get_yi();
    int zi=view.get_zi();

    String msg=view.get_pop().get_attrib_message_unit(xi,yi,zi);
    mframe.msg(msg);

  }


//------------------------------------------------------------------------------
// Update indicator string in message_panel
//------------------------------------------------------------------------------
  void update_weight_message(){

    // The early returns leave whatever message was already displayed.
    if(mframe==null){return;}
    String msg="\n";

    // Display conditions
    if(view.is_current_unit()!=true){return;}
    if(view.is_input()!=true){return;}

      // Branch order sets precedence: a zero own-layer weight, then a paired ghost field, then the
      // indirect aggregate, then LGN ON/OFF, then wtype 2. Each branch replaces msg, so the
      // initial "\n" is never shown.
      float curr_w=view.get_curr_w();
      int curr_wtype=view.get_curr_wtype();
      int curr_pair_xi=view.get_curr_pair_xi();
  
      // Other layer wipes weight values to zero
      // Zero weight in paired layer indicates ghost field
      // Zero weight in own layer indicates no connection

      if((curr_wtype==0)&&(curr_w==0)){
        msg="";
      }
      else if(curr_pair_xi!=-1){ // Updated pair corresponds
        // to a ghost field
        int curr_pair_yi=view.get_curr_pair_yi();
        int curr_pair_zi=view.get_curr_pair_zi();
	String pair_name=view.get_pair_pop_name_not_curr();
        String pair_text=", paired with  "+pair_name+
              " "+
              curr_pair_xi+","+
              curr_pair_yi+","+
              curr_pair_zi+"\n";
        msg="weight  "+curr_w+pair_text;

        // wtype 3 = shared ghost width
        if(curr_wtype==3){

          int curr_pair0_xi=view.get_curr_pair0_xi();
          int curr_pair0_yi=view.get_curr_pair0_yi();
          int curr_pair0_zi=view.get_curr_pair0_zi();
  
          String pair0_text="  Also, paired with  "+pair_name+
                " "+
                curr_pair0_xi+","+
                curr_pair0_yi+","+
                curr_pair0_zi+"\n";

          msg+=pair0_text;

        }
      }
      else if(view.get_disp_type()==11){ // pre-syn indirect

        // In indirect mode curr_wtype carries the count of di-synaptic inputs, not a weight type.
        msg="Aggregate weight  "+curr_w+
          "  from "+curr_wtype+
          " di-synaptic inputs.\n";

      }
      else if(view.get_lgn_flag()==1){
          if(curr_wtype==2){
              msg="weight  "+curr_w+"  (LGN OFF).\n";
          }
          else{
              msg="weight  "+curr_w+"  (LGN ON).\n";
          }
      }
      else if(curr_wtype==2){
          int curr_pair0_xi=view.get_curr_pair0_xi();
          int curr_pair0_yi=view.get_curr_pair0_yi();
          int curr_pair0_zi=view.get_curr_pair0_zi();

          msg="Paired with "+curr_pair0_xi+","+
            curr_pair0_yi+","+
            curr_pair0_zi+"  weight "+
            curr_w+".\n";
      }
      else{
        msg="weight  "+curr_w+"\n";
      }


      mframe.msg_clear(msg);

  }


//------------------------------------------------------------
// Update label underneath map
//------------------------------------------------------------
public void set_syn_label(String s){

  Color color=view.get_pop().get_icon_color();
  pop_sbar.set_map_label(s,color);
  pop_sbar.repaint();

}


//------------------------------------------------------------
// Return true if no overlays have been drawn
//------------------------------------------------------------
public boolean state_is_reset(){

  boolean flag;
  // Display type 0 means no overlay is drawn.
  if(view.get_disp_type()==0){
    flag=true;
  }
  else{
    flag=false;
  }

  return flag;
}

//-----------------------------------------------------------
// Update Connection panel (conpan)
//-----------------------------------------------------------
  public void update_conn_pan(int disp){

    if(conpan==null){return;}
    if(view.is_current_unit()!=true){return;}

    // -1 follows the connected panel's current display type.
    if(disp==-1){
      disp=(conpan.get_view()).get_disp_type();
    }

    if(disp==1){ // pre-syn
      draw_pre_syn(view.get_xi(),view.get_yi());
    }
    else if(disp==2){ // post-syn
      draw_post_syn(view.get_xi(),view.get_yi());
    }
    else if(disp==11){ // pre-syn indirect
      draw_pre_syn_indirect(view.get_xi(),view.get_yi()); 
    }
  }

  
//------------------------------------------------------------
// Change population 
//------------------------------------------------------------
  public void set_pop(String s){

    if(s==null){return;}

    mi_pop new_pop=mimar.get_pop(s);
    if(new_pop==null){return;}

    if(new_pop!=view.get_pop()){


      // Reset any existing indirect connections
      if(mfrad!=null){
        // The radio buttons shown by this dialog belong to the old population pair, so the dialog
        // is closed before switching.
        mfrad.dispose();
        mfrad=null;
      }

      // Instantaneous update
      view.set_pop(new_pop); 
      update_scale_bar(new_pop);

      // Reset synaptic label legend
      set_syn_label("");

      // Show mi_unit
      view_coord.setText(view.get_unit_str());
      
      // Disable response button
      resp_butt.setEnabled(false);

      // view.set_pop has already run, so the action event this selection fires finds the same name
      // in actionPerformed and does not call set_pop again.
      if(s.compareTo((String)laysel.getSelectedItem())!=0){
        laysel.setSelectedItem(s);
      }
      view.repaint();

      // Update layer selector
      zpan_spin_mod.setMaximum(new_pop.get_zn()-1);
      zpan_spin.setValue(0);

      // Disable spinner for single-layer maps
      if(new_pop.get_zn()==1){
        zpan_spin.setEnabled(false);
      }
      else{
        zpan_spin.setEnabled(true);
      }
    }

  }


//------------------------------------------------------------
// Update to new unit
// zi of -1 for no change
//------------------------------------------------------------
  public void new_unit(int xi,int yi,int zi,int click,int button){

    // A differing layer is handed to the spinner instead of drawn here. The spinner's change
    // listener re-enters new_unit with the view's xi, yi, the new layer and button -2, so the new
    // xi, yi go to the view first, and the display type is kept.
    // Returning here keeps the work from running twice. An unchanged value fires no change event,
    // which is why the guard also requires zi to differ from the spinner.
    if((zi!=-1)&&(zi!=zpan_spin_mod.getNumber().intValue())){
      view.set_unit_coords(xi,yi,-1);
      //updating the spinner will create recursive call to new_unit()
      zpan_spin_mod.setValue(zi); 
      return;
    }

    view.set_unit_coords(xi,yi,zi);

    // Enable or disable response button
    if(view.is_current_unit()&&resp_flag){
      if(mframe.get_func_mode()==1){
        resp_butt.setEnabled(true);
      }
      else{
        resp_butt.setEnabled(false);
      }
    }
 
    // Button numbers follow MouseEvent.getButton(): 1 left, 2 middle, 3 right. They map to
    // disp_type 1 (pre-syn), 11 (pre-syn indirect) and 2 (post-syn). Any other value, such as 0,
    // clears the overlay.
    if(button!= -2){ // Button == -2 is a dummy argument
                     // signaling update new unit without
                     // changing display type. 
                     // 1 for pre-syn overlay, 3 for post-syn overlay,
                     // 2 for pre-syn indirect, otherwise no overlay
     
        // Update disp type
        if(button==1){ // left
          disp_type=1;
        }
        else if(button==3){ // right
          disp_type=2;
        }
        else if(button==2){ // middle
          disp_type=11;
        }
        else{ // no button
          disp_type=0;
        }
    } 

    // Update panel displays
    update_conn_pan(disp_type);
    update_weight_message();
    if(view.is_current_unit()){attrib_message();}
    else{mframe.msg_clear("");}

    view_coord.setText(view.get_unit_str());
    
  }


//------------------------------------------------------------
// Apply boolean offsets to unit coordinates xi,yi
// dx,dy of -1 indicate going down or left, and
// +1 indicate going up or right
//------------------------------------------------------------
public int[] get_unit_coord_offset(int dx,int dy){

  int xi=view.get_xi();
  int yi=view.get_yi();
  int nx,ny;

  if(dx!=0){
    xi+=dx; // +/-1
    nx=view.get_nx();
    // A single wrap is enough only for offsets of -1, 0 or +1. With nx=8, stepping right from xi=7
    // gives 0.
    if(xi>=nx){xi-=nx;}
    if(xi<0){xi+=nx;}
  }

  if(dy!=0){
    yi+=dy; // +/-1
    ny=view.get_ny();
    if(yi>=ny){yi-=ny;}
    if(yi<0){yi+=ny;}
  }

  int ret[]=new int[2];
  ret[0]=xi;
  ret[1]=yi;

  return ret;

}


//------------------------------------------------------------------------------
// Callback for registered components
//------------------------------------------------------------------------------
  public void actionPerformed(ActionEvent e){
    if(e.getSource().equals(laysel)){

      if(mframe!=null){mframe.msg_clear("");}

      if(laysel.getItemCount()>0){
        String s=(String)laysel.getSelectedItem();
        
        //Only change if mi_pop has been set to something
        mi_pop cur_pop=view.get_pop();
	    if(cur_pop!=null){
	      // Reselecting the population already shown does nothing, which avoids resetting the
	      // spinner and labels.
	      if((cur_pop.get_name()).compareTo(s)!=0){
            set_pop(s);
          }
        }
        else{
          set_pop(s);
        }
      }

    }
    else if(e.getSource().equals(resp_butt)){
      if(view.is_current_unit()){
        String s=view.get_unit_string();
        mframe.set_response(s);
      }
      else{
        System.out.println("Nothing to send");
      }
    }
    else{ // check indirect selections
      boolean flag=false;
      if(rbutts!=null){
        for (int k=0;k<rbutts.length;k++){
          // The event comes from one of the indirect radio buttons, so the current unit is redrawn
          // with the new selection.
          if(e.getSource().equals(rbutts[k])){flag=true;}
        }
      }
      if(flag==true){
        if(view.is_current_unit()){
          draw_pre_syn_indirect(view.get_xi(),view.get_yi());
        }
      }
    }
  }



//------------------------------------------------------------------------------
// Callback registered with zpan_spin
//------------------------------------------------------------------------------
  public void stateChanged(ChangeEvent e){

    if(e.getSource().equals(zpan_spin)){

      if(mframe!=null){mframe.msg_clear("");}

      int zi=zpan_spin_mod.getNumber().intValue();

      // Button -2 redraws the current unit on the new layer without touching disp_type.
      new_unit(view.get_xi(),view.get_yi(),zi,0,-2);

    }

  }



//------------------------------------------------------------------------------
  public void keyTyped(KeyEvent e){}

//------------------------------------------------------------------------------
  public void keyPressed(KeyEvent e){

    // Arrows and esc
    if(e.getKeyCode()==KeyEvent.VK_LEFT){
        if(view.is_current_unit()){
          int[] xyi=get_unit_coord_offset(-1,0);
          new_unit(xyi[0],xyi[1],-1,0,-2);
        }
    }
    else if(e.getKeyCode()==KeyEvent.VK_RIGHT){
        if(view.is_current_unit()){
          int[] xyi=get_unit_coord_offset(1,0);
          new_unit(xyi[0],xyi[1],-1,0,-2);
        }
    }
    else if(e.getKeyCode()==KeyEvent.VK_UP){
        if(view.is_current_unit()){
          // Up increases yi, so y grows upward on the map.
          int[] xyi=get_unit_coord_offset(0,1);
          new_unit(xyi[0],xyi[1],-1,0,-2);
        }
    }
    else if(e.getKeyCode()==KeyEvent.VK_DOWN){
        if(view.is_current_unit()){
          int[] xyi=get_unit_coord_offset(0,-1);
          new_unit(xyi[0],xyi[1],-1,0,-2);
        }
    }
    else if(e.getKeyCode()==KeyEvent.VK_ESCAPE){ 
      // Esc: no action
    }
    else{
      if(e.getKeyChar()=='c'){
        view.toggle_color_attrib_flag(); 
      }
      else if(e.getKeyChar()=='i'){
        if(mfrad!=null){
          mfrad.dispose();
          mfrad=null;
        }

        if(disp_type==11){ // pre-syn indirect
          if(rbutts!=null){
            // The dialog only opens in pre-syn indirect mode once the button list exists. It shows
            // this panel's own buttons, whose listener is this panel, so toggling them redraws
            // through actionPerformed.
            mfrad=new myfrm_rad(rbutts,250,"Indirect Connections","<html>Select intermediate layers to include</html>"); 
            mfrad.pack();
            mfrad.setLocationRelativeTo(mframe);
            mfrad.setVisible(true);
          }
        }
      }
      else if(e.getKeyChar()=='p'){
        if(view.is_current_unit()){
          String s=view.get_unit_string();
          mframe.set_response(s);
        }
        else{
          System.out.println("Nothing to send");
        }
      }
      else if(e.getKeyChar()=='r'){ // Toggle mark for response
        if(rspo==null){
          mframe.msg_clear("Cannot mark responses in this mode.\n");
        }
        else{
          if(view.is_current_unit()){
            String s=view.get_unit_string();
            // Units are marked by their string form. The count below is shown even when no unit is
            // current.
            rspo.mark_toggle(s);
            view.update_resp_flag();
          }
          mframe.msg_clear(rspo.get_n()+" connections marked.\n");
        }
      }
    }

  }


//------------------------------------------------------------------------------
  public void keyReleased(KeyEvent e){}


//------------------------------------------------------------------------------
// MouseListener stuff
//------------------------------------------------------------------------------
  public void mousePressed(MouseEvent e){
    // Taking focus on click lets the panel's key listener receive the arrow and letter keys.
    requestFocus();
    if(mimar==null){return;}
    int[] xyi=view.decode_mouse(e);
    // Clicks are ignored until set_mar has supplied the populations.
    new_unit(xyi[0],xyi[1],-1,0,e.getButton());
  }
  public void mouseClicked(MouseEvent e){}
  public void mouseReleased(MouseEvent e){}
  public void mouseExited(MouseEvent e){}
  public void mouseEntered(MouseEvent e){}


//------------------------------------------------------------------------------
// ComponentListener stuff
//------------------------------------------------------------------------------
  public void componentHidden(ComponentEvent e){}
  public void componentMoved(ComponentEvent e){}
  public void componentShown(ComponentEvent e){}

  public void componentResized(ComponentEvent e){

    // Before set_mar there is nothing to lay out.
    if(mimar==null){return;}
    view.update_coords();
    view.repaint();

  }


}
