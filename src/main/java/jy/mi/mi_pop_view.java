package jy.mi;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * One layer of a population drawn as a grid of boxes, row 0 at the bottom. Holds the current unit
 * and the connection overlay: a value for every unit of the population (all layers), so that
 * changing the layer shows the overlay there too.
 */
public class mi_pop_view extends JPanel{

  private String name;

  // Margin and least gap between boxes in pixels
  private int marg_min=5;
  private int sep_min=1;

  // Box pitch, grid width and height in pixels, grid offsets
  private int boxw;
  private int pixw;
  private int pixh;
  private int x_off;
  private int y_off;

  private mi_pop pop;
  private int zi;
  private int xi;
  private int yi;
  private int lgn_flag;

  // Inputs whose weights are shown
  private ArrayList<mi_input> inputs=new ArrayList<mi_input>();

  // 0 none, 1 pre-syn, 2 post-syn, 11 pre-syn indirect
  private int disp_type;
  private String msg_str;

  // Overlay, indexed by mi_pop.get_id. w==0 and wtype==0 means no connection.
  // wtype: 0 plain, 1 ghost, 2 LGN OFF unit or post-syn paired, 3 weighted and ghost;
  // in indirect mode the path count.
  private float[] w;
  private int[] wtype;
  private int[] pair;       // partner id, -1 for none
  private mi_pop[] pair_pop; // population holding the partner
  private int[] pair0;      // second partner id, -1 for none
  private mi_pop[] pair0_pop;

  // Overlay values of the current unit
  private float curr_w;
  private int curr_wtype;
  private int curr_pair_xi,curr_pair_yi,curr_pair_zi;
  private int curr_pair0_xi,curr_pair0_yi,curr_pair0_zi;
  private String curr_pair_name;

  private boolean color_attrib_flag=false;

  // Response list and the marks of the shown layer, indexed x*yn+y
  private mi_rsp rspo;
  private boolean[] resp_mark;


  public mi_pop_view(){

    setBackground(Color.black);
    pop=null;
    rspo=null;
    resp_mark=null;
    xi=-1;
    yi=-1;
    zi=0;
    disp_type=0;
    msg_str="";
    clear_curr();

  }


//------------------------------------------------------------
// Geometry
//------------------------------------------------------------
  public int get_marg_min(){return marg_min;}
  public int get_sep_min(){return sep_min;}
  public int get_boxw(){return boxw;}
  public int get_pixw(){return pixw;}
  public int get_nx(){return pop.get_xn();}
  public int get_ny(){return pop.get_yn();}


//------------------------------------------------------------
// Box pitch and grid offsets from the view size
//------------------------------------------------------------
  public void update_coords(){

    if(pop==null){return;}

    // set_pop runs before the window is laid out, so the preferred size stands in for the size
    int w=getWidth();
    int h=getHeight();
    if((w==0)||(h==0)){
      Dimension d=getPreferredSize();
      w=d.width;
      h=d.height;
    }

    int nx=pop.get_xn();
    int ny=pop.get_yn();
    // n boxes of pitch boxw span n*boxw-sep_min pixels
    boxw=Math.min((w-2*marg_min+sep_min)/nx,(h-2*marg_min+sep_min)/ny);
    if(boxw<1){boxw=1;}
    pixw=nx*boxw-sep_min;
    pixh=ny*boxw-sep_min;
    x_off=(w-pixw)/2;
    y_off=(h-pixh)/2;

  }


//------------------------------------------------------------
// Unit under the mouse, {-1,-1} outside the grid
//------------------------------------------------------------
  public int[] decode_mouse(MouseEvent e){

    int ret[]={-1,-1};
    if(pop==null){return ret;}

    int px=e.getX()-x_off;
    int py=e.getY()-y_off;
    if((px<0)||(py<0)){return ret;}

    int x=px/boxw;
    int row=py/boxw;
    if((x>=pop.get_xn())||(row>=pop.get_yn())){return ret;}

    // Row 0 is at the bottom
    ret[0]=x;
    ret[1]=pop.get_yn()-1-row;
    return ret;

  }


//------------------------------------------------------------
// Population, layer, current unit
//------------------------------------------------------------
  public void set_name(String name){this.name=name;}

  public mi_pop get_pop(){return pop;}

  public void set_pop(mi_pop pop){

    this.pop=pop;
    zi=0;
    xi=-1;
    yi=-1;
    lgn_flag=(pop.get_type()!=null && pop.get_type().compareTo("lgn")==0)?1:0;
    update_coords();
    update_resp_flag();
    reset();

  }

  public int get_zi(){return zi;}

  public void set_zi(int zi){

    this.zi=zi;
    update_resp_flag();
    refresh_curr();
    repaint();

  }

  // zi of -1 keeps the layer
  public void set_unit_coords(int xi,int yi,int zi){

    if(zi!=-1){
      this.zi=zi;
      update_resp_flag();
    }
    this.xi=xi;
    this.yi=yi;
    refresh_curr();
    repaint();

  }

  public boolean is_current_unit(){
    if(pop==null){return false;}
    return (xi>=0)&&(xi<pop.get_xn())&&(yi>=0)&&(yi<pop.get_yn());
  }

  public int get_xi(){return xi;}
  public int get_yi(){return yi;}

  public String get_unit_str(){
    if(!is_current_unit()){return "- -";}
    return xi+" "+yi;
  }

  // Name for nData channels and marks, e.g. "ex_3_4_0"
  public String get_unit_string(){
    return unit_string(xi,yi,zi);
  }

  private String unit_string(int x,int y,int z){
    return pop.get_name()+"_"+x+"_"+y+"_"+z;
  }

  public int get_lgn_flag(){return lgn_flag;}


//------------------------------------------------------------
// Overlay state
//------------------------------------------------------------
  public void reset_input(){inputs.clear();}

  public void add_input(mi_input inp){inputs.add(inp);}

  public void reset(){

    inputs.clear();
    disp_type=0;
    msg_str="";
    clear_overlay();
    refresh_curr();
    repaint();

  }

  public boolean is_input(){return disp_type!=0;}

  public int get_disp_type(){return disp_type;}

  public String get_msg_str(){return msg_str;}

  private void clear_overlay(){

    int n=pop.get_xn()*pop.get_yn()*pop.get_zn();
    w=new float[n];
    wtype=new int[n];
    pair=new int[n];
    pair0=new int[n];
    pair_pop=new mi_pop[n];
    pair0_pop=new mi_pop[n];
    for(int id=0;id<n;id++){
      pair[id]=-1;
      pair0[id]=-1;
    }

  }

  private boolean is_reached(int id){return (w[id]!=0)||(wtype[id]!=0);}


//------------------------------------------------------------
// Presynaptic units of post cell 'cell' that lie in this view's population
//------------------------------------------------------------
  public void draw_input_pre_syn_for_cell(mi_pop there_pop,int cell){

    disp_type=1;
    clear_overlay();
    StringBuffer sb=new StringBuffer();

    for(mi_input inp:inputs){

      int cnt=inp.get_cnt(cell);
      int[] idpre=inp.get_idpre_i(cell);
      float[] ww=inp.get_w_i(cell);

      for(int k=0;k<cnt;k++){
        if(inp.get_pre()==there_pop){
          int id=idpre[k];
          w[id]+=ww[k];
          if(inp.is_paired()){
            if(pair[id]==-1){
              pair[id]=inp.get_pair_id_k(cell,k);
              pair_pop[id]=inp.get_pre2();
            }
            else if(wtype[id]==1){ // already another synapse's ghost
              pair0[id]=pair[id];
              pair0_pop[id]=pair_pop[id];
              pair[id]=inp.get_pair_id_k(cell,k);
              pair_pop[id]=inp.get_pre2();
              wtype[id]=3;
            }
          }
        }
        if(inp.is_paired()&&(inp.get_pre2()==there_pop)){
          // The partner is a ghost, paired back to its pre unit
          int id2=inp.get_pair_id_k(cell,k);
          int id0=inp.get_pair0_id(cell,id2);
          if(pair[id2]==-1){
            pair[id2]=id0;
            pair_pop[id2]=inp.get_pre();
            wtype[id2]=1;
          }
          else if((wtype[id2]==0)&&(pair0[id2]==-1)){ // already a weighted pre unit
            pair0[id2]=id0;
            pair0_pop[id2]=inp.get_pre();
            wtype[id2]=3;
          }
        }
      }

      sb.append(inp.get_pre().get_name()+" -> "+inp.get_post().get_name()+": "+
        inp.get_stat_string(cell)+"\n");
    }

    set_lgn_off();
    msg_str=sb.toString();
    refresh_curr();

  }


//------------------------------------------------------------
// Units of this view's population whose presynaptic list holds 'cell'
//------------------------------------------------------------
  public void draw_input_post_syn_for_cell(int cell){

    disp_type=2;
    clear_overlay();
    int n=w.length;

    for(mi_input inp:inputs){
      for(int id=0;id<n;id++){
        int cnt=inp.get_cnt(id);
        int[] idpre=inp.get_idpre_i(id);
        float[] ww=inp.get_w_i(id);
        for(int k=0;k<cnt;k++){
          if(idpre[k]==cell){
            w[id]+=ww[k];
            if(inp.is_paired()){
              pair0[id]=inp.get_pair_id_k(id,k);
              pair0_pop[id]=inp.get_pre2();
              wtype[id]=2;
            }
          }
        }
      }
    }

    set_lgn_off();
    msg_str=reached_str("");
    refresh_curr();

  }


//------------------------------------------------------------
// Di-synaptic paths into 'cell' through the intermediate populations of the inputs:
// weights multiplied along each path and summed, wtype counts the paths
//------------------------------------------------------------
  public void draw_input_pre_indir_cell(int cell,mi_input[] sel_inputs){

    disp_type=11;
    clear_overlay();

    for(mi_input inp:sel_inputs){

      mi_input inp2=inp.get_pre().get_in_pop(pop);
      if(inp2==null){continue;}

      int cnt=inp.get_cnt(cell);
      int[] idpre=inp.get_idpre_i(cell);
      float[] ww=inp.get_w_i(cell);
      for(int k=0;k<cnt;k++){
        int m=idpre[k];
        int cnt2=inp2.get_cnt(m);
        int[] idpre2=inp2.get_idpre_i(m);
        float[] ww2=inp2.get_w_i(m);
        for(int j=0;j<cnt2;j++){
          w[idpre2[j]]+=ww[k]*ww2[j];
          wtype[idpre2[j]]++;
        }
      }
    }

    msg_str=reached_str(" by di-synaptic paths");
    refresh_curr();

  }


//------------------------------------------------------------
// In an LGN population a reached plain unit on layer 1 (OFF) gets wtype 2
//------------------------------------------------------------
  private void set_lgn_off(){

    if(lgn_flag!=1){return;}
    for(int id=0;id<w.length;id++){
      if((pop.get_z_for_id(id)==1)&&is_reached(id)&&(wtype[id]==0)){wtype[id]=2;}
    }

  }

  private String reached_str(String how){

    int count=0;
    float tot=0;
    for(int id=0;id<w.length;id++){
      if(is_reached(id)){
        count++;
        tot+=w[id];
      }
    }
    DecimalFormat df=new DecimalFormat("0.000");
    return count+" units of '"+pop.get_name()+"' reached"+how+", total weight "+df.format(tot)+"\n";

  }


//------------------------------------------------------------
// Overlay values of the current unit
//------------------------------------------------------------
  private void clear_curr(){

    curr_w=0;
    curr_wtype=0;
    curr_pair_xi=curr_pair_yi=curr_pair_zi=-1;
    curr_pair0_xi=curr_pair0_yi=curr_pair0_zi=-1;
    curr_pair_name="";

  }

  private void refresh_curr(){

    clear_curr();
    if((disp_type==0)||!is_current_unit()){return;}

    int id=pop.get_id(xi,yi,zi);
    curr_w=w[id];
    curr_wtype=wtype[id];
    if(pair[id]!=-1){
      curr_pair_xi=pair_pop[id].get_x_for_id(pair[id]);
      curr_pair_yi=pair_pop[id].get_y_for_id(pair[id]);
      curr_pair_zi=pair_pop[id].get_z_for_id(pair[id]);
      curr_pair_name=pair_pop[id].get_name();
    }
    if(pair0[id]!=-1){
      curr_pair0_xi=pair0_pop[id].get_x_for_id(pair0[id]);
      curr_pair0_yi=pair0_pop[id].get_y_for_id(pair0[id]);
      curr_pair0_zi=pair0_pop[id].get_z_for_id(pair0[id]);
    }

  }

  public float get_curr_w(){return curr_w;}
  public int get_curr_wtype(){return curr_wtype;}
  public int get_curr_pair_xi(){return curr_pair_xi;}
  public int get_curr_pair_yi(){return curr_pair_yi;}
  public int get_curr_pair_zi(){return curr_pair_zi;}
  public int get_curr_pair0_xi(){return curr_pair0_xi;}
  public int get_curr_pair0_yi(){return curr_pair0_yi;}
  public int get_curr_pair0_zi(){return curr_pair0_zi;}
  public String get_pair_pop_name_not_curr(){return curr_pair_name;}


//------------------------------------------------------------
// Attribute shading
//------------------------------------------------------------
  public void set_color_attrib_flag(boolean val){
    color_attrib_flag=val;
    repaint();
  }

  public void toggle_color_attrib_flag(){
    set_color_attrib_flag(!color_attrib_flag);
  }


//------------------------------------------------------------
// Response marks of the shown layer
//------------------------------------------------------------
  public void set_rspo(mi_rsp rspo){
    this.rspo=rspo;
    update_resp_flag();
  }

  public void update_resp_flag(){

    resp_mark=null;
    if((pop!=null)&&(rspo!=null)){
      int nx=pop.get_xn();
      int ny=pop.get_yn();
      resp_mark=new boolean[nx*ny];
      for(int x=0;x<nx;x++){
        for(int y=0;y<ny;y++){
          resp_mark[x*ny+y]=rspo.get_index(unit_string(x,y,zi))>=0;
        }
      }
    }
    repaint();

  }


//------------------------------------------------------------
// Draw the shown layer
//------------------------------------------------------------
  public void paintComponent(Graphics g){

    super.paintComponent(g);
    if(pop==null){return;}

    int nx=pop.get_xn();
    int ny=pop.get_yn();
    int bs=boxw-sep_min;
    Color icon=pop.get_icon_color();

    // First attribute with varcode > 0 and its range
    float[] aval=null;
    int avar=0;
    float amin=0,amax=0;
    if(color_attrib_flag){
      for(int i=0;i<pop.get_attrib_fn();i++){
        if(pop.get_attrib_i_fvarcode(i)>0){
          avar=pop.get_attrib_i_fvarcode(i);
          aval=pop.get_attrib_fval_name(pop.get_attrib_fname(i));
          break;
        }
      }
      if(aval!=null){
        amin=amax=aval[0];
        for(float v:aval){
          if(v<amin){amin=v;}
          if(v>amax){amax=v;}
        }
      }
    }

    // Largest |w| on this layer
    float wmax=0;
    if(disp_type!=0){
      for(int x=0;x<nx;x++){
        for(int y=0;y<ny;y++){
          wmax=Math.max(wmax,Math.abs(w[pop.get_id(x,y,zi)]));
        }
      }
    }

    for(int x=0;x<nx;x++){
      for(int y=0;y<ny;y++){

        int px=x_off+x*boxw;
        int py=y_off+(ny-1-y)*boxw;
        int id=pop.get_id(x,y,zi);

        // Colour without overlay: icon colour, or shaded by the attribute
        Color c=icon;
        if(aval!=null){
          int ai=(avar==1)?(ny*x+y):((avar==2)?zi:id);
          float t=(amax>amin)?(aval[ai]-amin)/(amax-amin):1;
          c=scale(icon,0.2f+0.8f*t);
        }

        if(disp_type!=0){
          if(!is_reached(id)){
            c=scale(c,0.3f);
          }
          else if(w[id]!=0){
            float t=(wmax>0)?Math.abs(w[id])/wmax:0;
            if(w[id]>0){c=new Color(0.4f+0.6f*t,0.6f*t,0);}
            else{c=new Color(0,0.6f*t,0.4f+0.6f*t);}
          }
          else{ // ghost
            c=Color.darkGray;
          }
        }
        g.setColor(c);
        g.fillRect(px,py,bs,bs);

        // Ghosts outlined
        if((disp_type==1)&&((wtype[id]==1)||(wtype[id]==3))){
          g.setColor(Color.green);
          g.drawRect(px,py,bs-1,bs-1);
        }

        // Response mark
        if((resp_mark!=null)&&resp_mark[x*ny+y]){
          g.setColor(Color.yellow);
          g.fillOval(px+bs/3,py+bs/3,bs/3+1,bs/3+1);
        }

        // Current unit outlined
        if((x==xi)&&(y==yi)){
          g.setColor(Color.white);
          g.drawRect(px-1,py-1,bs+1,bs+1);
        }
      }
    }

  }

  private Color scale(Color c,float f){
    return new Color((int)(c.getRed()*f),(int)(c.getGreen()*f),(int)(c.getBlue()*f));
  }


}
