package jy.mi;

import java.awt.Color;
import java.text.DecimalFormat;

import jy.parlist.parlist;

/**
 * One population as read from the .par file: its geometry (regular grid or irregular point list),
 * its presynaptic inputs, icon colour and optional per-population float attributes.
 */
public class mi_pop {
	/**
	 *  From .par file.
	 */
	private String name;   
	private String type;   //'excit','inhib',etc
	private String geomt;  //'regular','circular','patch','irregular'

	/**
	 *  Used for iregular geometry.
	 */
	private int irr_n;             //number within irregular area
	private float[] irr_x, irr_y;
	private int[] irr_id;
	private mi_area area;   //pointer to parent area

	private int xn=0;
	private int yn=0;
	private int zn=0;
	private float x0, y0; //location of first cell (arb units) in REGULAR mode
	private float xf, yf; //location of far corner (arb units) in REGULAR mode
	private float oddxoff; //x-offset in arb units of odd numbered rows 

	private int nin=0;      //number input projections
	private mi_input[] inp=null;      //for each presynaptic pop

	private parlist icon_par;    //parlist for icon colors, etc
	private Color icon_color;
	
	private int attrib_fn;               //number of 2d or 3d floating point attribute files
	private String[] attrib_fname;       //field name as in .act/.fact files
	private int[] attrib_fvarcode;       //var code for how attrib communicated (0=const, 1=2d, 2=3d, 3=irr)
	private float[][] attrib_fval;    //3d attribute.

	public mi_pop() {
		name=null;
		type=null;
		geomt=null;
		irr_n=0;
		irr_y=null;
		irr_x=null;
		irr_id=null;
		area=null;
		icon_par=null;
		icon_color=null;
		attrib_fn=0;
		attrib_fname=null;
		attrib_fvarcode=null;
		attrib_fval=null;
	}

	/**
	 * SETTING methods.
	 */
	public void set_name(String s) { name=s; }
	public void set_type(String s) { type=s; }
	public void set_geomt(String s) { geomt=s; }
	public void set_area(mi_area ma) { area=ma; }
	public void set_xn(int n)      { xn=n; }
	public void set_yn(int n)      { yn=n; }
	public void set_zn(int n)      { zn=n; }
	public void set_x0(float vv)   { x0=vv; }
	public void set_y0(float vv)   { y0=vv; }
	public void set_xf(float vv)   { xf=vv; }
	public void set_yf(float vv)   { yf=vv; }
	public void set_oddxoff(float offset) { oddxoff=offset; } //x-offset in arb units of odd rows (hex geometry).
	public void set_irr_n(int n) { irr_n=n; }
	public void set_irr_x(float[] x) { irr_x=x; }
	public void set_irr_y(float[] y) { irr_y=y; }
	public void set_irr_id(int[] n) { irr_id=n; }

	/**
	 * Allocates a fresh input array, discarding any inputs already set, so call this before
	 * set_input.
	 */
	public void set_nin(int n) { nin=n; inp=new mi_input[n]; }
	/**
	 * Indices outside 0..nin-1 are silently ignored.
	 */
	public void set_input(int n,mi_input mi) { if(n>=0 && n<nin) inp[n]=mi; }
	public void set_icon(parlist p) { icon_par=p;
	                                  // The colour is set only when all of r, g and b are present.
	                                  // Otherwise icon_color keeps its old value and
	                                  // get_icon_color falls back to gray.
	                                  if(icon_par.is_par("r") && icon_par.is_par("g") && icon_par.is_par("b")) {
									  	 // Components are expected in 0..1 and are truncated to
									  	 // 0..255, e.g. 0.5 gives 127. Values outside 0..1 make
									  	 // the Color constructor throw IllegalArgumentException.
									  	 int r=(int)(255.0*icon_par.get_dval("r"));
									  	 int g=(int)(255.0*icon_par.get_dval("g"));
									  	 int b=(int)(255.0*icon_par.get_dval("b"));
									  	 icon_color=new Color(r,g,b);
									  }
	                                }
	/**
	 * Reallocates all three attribute arrays and drops earlier entries. With n<=0 they become
	 * null, so the per-index setters below turn into no-ops.
	 */
	public void set_attrib_fn(int n) { attrib_fn=n; 
                                       if(n>0) {
	 								      attrib_fname=new String[n];
									      attrib_fvarcode=new int[n];
									      attrib_fval=new float[n][];
									   } else {
	 								      attrib_fname=null;
									      attrib_fvarcode=null;
									      attrib_fval=null;
									   }
	                                 }
	public void set_attrib_i_fname(int n,String s) { 
	    if(attrib_fname==null) return;
		if(n<0 || n>=attrib_fn) return;
		attrib_fname[n]=s;
	}
	public void set_attrib_i_fvarcode(int n,int vc) { 
	    if(attrib_fvarcode==null) return;
		if(n<0 || n>=attrib_fn) return;
		attrib_fvarcode[n]=vc;
	}
	public void set_attrib_i_fval(int n,float[] v) { 
	    if(attrib_fval==null) return;
		if(n<0 || n>=attrib_fn) return;
		attrib_fval[n]=v;
	}

	/**
	 * Get attributes of pop.
	 */
	public String get_name() { return name; }
	public String get_type() { return type; }
	public String get_geomt() { return geomt; }
	public mi_area get_area() { return area; }
	public int get_xn() { return xn; }
	public int get_yn() { return yn; }
	public int get_zn() { return zn; }
	public float get_x0() { return x0; }
	public float get_y0() { return y0; }
	public float get_xf() { return xf; }
	public float get_yf() { return yf; }
	public int get_irr_n() { return irr_n; }
	public float[] get_irr_x() { return irr_x; }
	public float[] get_irr_y() { return irr_y; }
	public int[] get_irr_id() { return irr_id; }
	public int get_nin() { return nin; }
	public mi_input get_in_i(int n) { if(n<0 || n>=nin) return null;
	                                  else return inp[n];
	                                }

	/**
 	 * For data attributes such as 'x' (size) and 'y' color.
 	 * Slightly different structure for each pop.
	 */
	public int get_attrib_fn() { return attrib_fn; }
	public int get_attrib_i_fvarcode(int n) { return attrib_fvarcode[n]; }
	/**
	 * The first matching name wins. Every attrib_fname entry up to attrib_fn must be set first,
	 * since compareTo throws on a null argument.
	 */
	public float[] get_attrib_fval_name(String name) {
		for(int i=0; i<attrib_fn; i++)
			if(name.compareTo(attrib_fname[i])==0) return attrib_fval[i];
		return null;
	}
	public int get_attrib_fvarcode_name(String name) {
		for(int i=0; i<attrib_fn; i++)
			if(name.compareTo(attrib_fname[i])==0) return attrib_fvarcode[i];
		return -1;
	}
	public String get_attrib_fname(int n) { return attrib_fname[n]; }

	/**
	 *  Take array address into account
	 */
	public String get_attrib_val_unit(int x,int y,int z,int attrib_index) {
		DecimalFormat df = new DecimalFormat("0.00");
		int varcode=this.attrib_fvarcode[attrib_index];
		int id;
		String s;
		id=-1;
		if(varcode==0) id=0;
		else if(varcode==1) id=yn*x+y;  //2_d
		else if(varcode==2) id=z; //3-d
		else if(varcode==3) id=get_id(x,y,z); //irregular
		if(id>=0)
			s=df.format(this.attrib_fval[attrib_index][id]);
		else 
			s=null;
		return s;
	}

	public String get_attrib_message_unit(int x,int y,int z) {
		// Returns null when there are no attributes, and an empty string when every attribute has
		// varcode 0.
		if(attrib_fn==0) return null;

		int k=0;
		StringBuffer sb=new StringBuffer();
		for(int i=0; i<attrib_fn; i++)
			if(attrib_fvarcode[i]>0) { // dont't know what to do with globals yet.
				if(k>0) sb.append(", ");
				sb.append(attrib_fname[i] + " " + get_attrib_val_unit(x,y,z,i));
				k++;
			}
		return (sb.toString());
	}

	/**
	 * Matches the presynaptic pop by reference. Returns null when nin is 0 or no input matches.
	 */
	public mi_input get_in_pop(mi_pop slave)   {
		mi_input mi=null;
		boolean found=false;
		int i=0;
		while(!found) {
			if(i<nin) if(inp[i].get_pre()==slave) { found=true; mi=inp[i]; }
			if(!found) i++;
			if(i>=nin) found=true;
		}
		return mi;
	}
	public Color get_icon_color() {
		if(icon_color!=null) return icon_color;
		else return Color.GRAY;
	}

	/**
	 * Row-major id with z fastest and -1 when out of range, e.g. xn=3, yn=4, zn=2 and (1,2,1) give
	 * 1*8+2*2+1=13.
	 */
	public int get_id(int x,int y, int z) { //not implemented for hex.
		int id;
		if(!(x<0 || x>=xn || y<0 || y>=yn || z<0 || z>=zn))
			id=x*(yn*zn)+y*zn+z;
		else
			id=-1;
		return id;
	}

	/**
	 * Inverses of get_id: 13 gives x=1, y=(13-8)/2=2, z=13-8-4=1. The id is not range-checked, and
	 * yn or zn of 0 throws ArithmeticException.
	 */
	public int get_x_for_id(int id) {
		int x=(id/(yn*zn)); 
		return x;
	}
	public int get_y_for_id(int id) {
		int x=(id/(yn*zn)); 
		int y=(id-x*(yn*zn))/zn;
		return y;
	}
	public int get_z_for_id(int id) {
		int x=(id/(yn*zn)); 
		int y=(id-x*(yn*zn))/zn;
		int z=id-x*(yn*zn)-y*zn;
		return z;
	}
}
