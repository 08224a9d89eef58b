package jy.mi;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

import jy.parlist.parlist;

public class mi_mario_worker extends SwingWorker<mi_mar,String>
	{
	// instance variables
	private URL furl ;				// URL
	private JTextArea ta ;			// text area to append read progress
	private boolean success ;		// says whether file was opened
	private String err_string ;		// error string with file open
	private JLabel prog_lab ;		// label to print progress in
	private InputStream raw_in ;	// raw input stream
	private BufferedInputStream din ;		// input stream, for reading files
	private byte[] bbuf4 = new byte[4] ;	// byte buffer for reading ints
	private byte[] bbuf2 = new byte[2] ;	// byte buffer for reading shorts
	private int b1,b2,b3,b4 ;		// buffers for integer reads
	private boolean readflag ;		// read flag
	private boolean revflag = false ;	// reversed flag
	private int version ;			// version
	private mi_mar mmar ;	// output
	private static final int READ_CHUNK = 4096 ;	// allocation step for file-driven arrays

	// constructor
	public mi_mario_worker(URL furl, JTextArea ta, JLabel prog_lab)
		{
		super() ;

		// store URL, text area, and progress label
		this.prog_lab = prog_lab ;
		this.furl = furl ;
		this.ta = ta ;

		// initialize
		success = false ;
		err_string = null ;

		// create input stream
		try
			{
			raw_in = furl.openStream() ;
			din = new BufferedInputStream(raw_in) ;

			// look for file code of 15551777
			readflag = true ;
			int fcode = read_int() ;
			if (fcode != 15551777)
				{
				// try closing and reopening file.  try reverse byte order
				din.close() ;
				revflag = true ;
				raw_in = furl.openStream() ;
				din = new BufferedInputStream(raw_in) ;
				fcode = read_int() ;
				if (fcode != 15551777)
					{
					// if still not found, give error message
					ta.append("MI_MAR:  File is not .mar format\n") ;
					readflag = false ;
					}
				}

			// add value read to test area
			ta.append("MI_MAR:  Value read was: " + fcode + "\n") ;

			// read version (1,2,3,...)
			version = read_int() ;
			ta.append("  Version: " + version + "\n") ;

			success = readflag ;
			}
		catch (IOException e)
			{
			err_string = "Could not open input stream" ;
			ta.append("MI_MAR:  Could not establish input stream\n") ;
			success = false ;
			}
		catch (java.security.AccessControlException e)
			{
			err_string = "Java Security: AccessControlException on input stream" ;
			ta.append("MI_MAR:  Java Security:  Access Control Exception\n") ;
			success = false ;
			}
		}

	// close_stream
	private void close_stream()
		{
		try { din.close() ; }
		catch (IOException e)
			{
			err_string = "Could not close input stream" ;
			System.out.println("READ_ND:  Could not close input stream\n") ;
			}

		// done
		return ;
		}

	// success
	public boolean get_success()
		{
		return success ;
		}

	// doInBackground
	// return the object
	@Override
	protected mi_mar doInBackground()
		{
		// initialize
		int fcode, xn, yn, block_end, no_area, area_code, area_count,
		pop_count, pop_block_end, input_code ;
		double sscale, tscale ;
		int connections = 0 ;
		int units = 0 ;

		// create .mar file object
		mmar = new mi_mar() ;

		// read general code
		fcode = read_int() ;
		if (fcode == 3000)
			ta.append("  fcode: " + fcode + "\n") ;
		else
			{
			ta.append("  Error - general code not found.\n") ;
			success = false ;
			}

		// read general items
		xn = read_int() ;
		yn = read_int() ;
		sscale = read_flt() ;
		tscale = read_flt() ;
		mmar.set_xn(xn) ;
		mmar.set_yn(yn) ;
		mmar.set_sscale(sscale) ;
		mmar.set_tscale(tscale) ;

		ta.append("    xn " + xn + "\n") ;
		ta.append("    yn " + yn + "\n") ;
		ta.append("    sscale " + sscale + "\n") ;
		ta.append("    tscale " + tscale + "\n") ;

		// read end of general code
		block_end = read_int() ;
		if (block_end == -3000)
			ta.append("  fcode: " + block_end + "\n") ;
		else
			{
			ta.append("  Error - general block end not found.\n") ;
			success = false ;
			}

		// set the area array
		no_area = 0 ;	// no areas in this file
		area_code = read_int() ;
		if (area_code == 10000)
			{
			ta.append("  fcode: " + area_code + "\n") ;

			// read the number of areas
			area_count = read_int() ;

			ta.append("  " + area_count + " areas\n") ;

			// allocate the area array
			mmar.init_area(area_count) ;

			// read the areas
			for (int idx = 0 ; idx < area_count ; idx++)
				{
				// read the ith area
				mmar.set_area_i(idx,read_mar_area()) ;

				if (mmar.get_area(idx) == null)
					{
					ta.append("  Error - area is null.\n") ;
					success = false ;
					}
				}

			// read the area block end
			area_code = read_int() ;
			if (area_code == -10000)
				ta.append("  fcode: " + area_code + "\n") ;
			else
				{
				ta.append("  Error - area block end not found.\n") ;
				success = false ;
				}

			}
		else
			{
			// there are no areas in this file
			ta.append("  Area code not found.\n") ;
			no_area = 1 ;
			}

		// after an area block, read the next code; without one, the code
		// already read is the population code
		if (no_area == 0)
			area_code = read_int() ;

		// the next item is a population
		if (area_code == 20000)
			ta.append("  fcode: " + area_code + "\n") ;
		else
			{
			ta.append("  Error - population code not found.\n") ;
			success = false ;
			}

		// read the populations
		pop_count = read_int() ;
		ta.append("  " + pop_count + " populations\n") ;

		// allocate pop array
		mmar.init_pop(pop_count) ;

		// read the populations
		for (int idx = 0 ; idx < pop_count ; idx++)
			{
			// read a pop
			mmar.set_pop_i(idx,read_mar_pop()) ;

			if (mmar.get_pop(idx) == null)
				{
				ta.append("  Error - pop is null.\n") ;
				success = false ;
				return null ;
				}
			}

		// read the population block end
		pop_block_end = read_int() ;
		if (pop_block_end == -20000)
			ta.append("  fcode: " + pop_block_end + "\n") ;
		else
			{
			ta.append("  Error - population block end not found.\n") ;
			success = false ;
			}

		// read the input code
		input_code = read_int() ;
		if (input_code == 30000)
			ta.append("  fcode: " + input_code + "\n") ;
		else
			{
			ta.append("  Error - population code not found.\n") ;
			success = false ;
			}

		// read input connectivity
		for (int idx = 0 ; idx < pop_count ; idx++)
			{
			ta.append("Reading inputs for pop " + idx + "\n") ;

			units += mmar.get_pop(idx).get_xn() *
					mmar.get_pop(idx).get_yn() *
					mmar.get_pop(idx).get_zn() ;

			// read data
			int nin = mmar.get_pop(idx).get_nin() ;
			for (int input_i = 0 ; input_i < nin ; input_i++)
				{
				// read in the inputs
				mi_input inp = read_mar_input() ;
				if (inp == null)
					{
					ta.append("  Error - input is null.\n") ;
					success = false ;
					}
				else
					{
					mmar.get_pop(idx).set_input(input_i,inp) ; 

					connections += inp.get_tot_syn() ;
					String status = "  " + Integer.toString(units) + " units, " +
							Integer.toString(connections) + " connections..." ;
					publish(status) ;
					}
				}
			}

		String status = "  " + Integer.toString(units) + " units, " +
				Integer.toString(connections) + " connections" ;
		publish(status) ;

		// done; a failed read gives no model
		return readflag ? mmar : null ;
		}

	// process
	@Override
	protected void process(List<String> list)
		{
		// get the last string
		String last = list.get(list.size() - 1) ;
		prog_lab.setText(last) ;
		}

	// done
	@Override
	protected void done()
		{
		// close the input stream, also when reading stopped early
		close_stream() ;
		}  // done

	// read_mar_area
	private mi_area read_mar_area()
		{
		mi_area area = new mi_area() ;
		String area_name ;
		int area_fcode, xn, yn, end_code ;
		float x0, y0, xf, yf, umx, umy, sscale ;

		// first read area fcode
		area_fcode = read_int() ;
		if (area_fcode != 10001)
			{
			ta.append("  *** Expecting 10001, found " + area_fcode + "\n") ;
			return null ;
			}

		// read area name
		area_name = read_str() ;
		area.set_name(area_name) ;
		ta.append("  Area name:  " + area.get_name() + "\n") ;

		// read the area bounds
		x0 = read_flt() ;
		y0 = read_flt() ;
		xf = read_flt() ;
		yf = read_flt() ;
		area.set_x0(x0) ;
		area.set_y0(y0) ;
		area.set_xf(xf) ;
		area.set_yf(yf) ;

		// read the # of pixels
		xn = read_int() ;
		yn = read_int() ;
		area.set_xn(xn) ;
		area.set_yn(yn) ;

		// read the umx and umy values
		umx = read_flt() ;
		umy = read_flt() ;
		area.set_umx(umx) ;
		area.set_umy(umy) ;

		// read the surface sscale
		sscale = read_flt() ;
		area.set_sscale(sscale) ;

		ta.append("    is  " + area.get_xn() + " by " +
				area.get_yn() + "\n") ;

		// read the area end fcode
		end_code = read_int() ;
		if (end_code != -10001)
			{
			ta.append("  *** Expecting -10001, found " + end_code + "\n") ;
			return null ;
			}

		// done
		return area ;
		}

	// read_mar_pop
	private mi_pop read_mar_pop()
		{
		// initialize
		mi_pop pop = new mi_pop() ;
		String pop_name ;
		String pop_type ;
		String pop_geomt ;
		int pop_fcode, xn, yn, zn, nin, fcode ;
		int end_fcode = 0 ;
		String name ;
		float x0, y0, xf, yf, oddxoff ;

		// first, the population fcode
		pop_fcode = read_int() ;
		if (pop_fcode != 20001)
			{
			ta.append("  *** Expecting 20001, found " + pop_fcode + "\n") ;
			return null ;
			}

		// name of this pop
		pop_name = read_str() ;
		pop.set_name(pop_name) ;

		// type of the pop
		if (version > 1)
			{
			pop_type = read_str() ;
			pop.set_type(pop_type) ;
			}

		// geometry type
		if (version > 3)
			{
			pop_geomt = read_str() ;
			pop.set_geomt(pop_geomt) ;
			}

		ta.append("  Pop name:  " + pop.get_name() + "\n") ;
		ta.append("      type:  " + pop.get_type() + "\n") ;
		ta.append("     geomt:  " + pop.get_geomt() + "\n") ;

		// number of units
		xn = read_int() ;
		yn = read_int() ;
		zn = read_int() ;
		pop.set_xn(xn) ;
		pop.set_yn(yn) ;
		pop.set_zn(zn) ;

		// location
		x0 = read_flt() ;
		y0 = read_flt() ;
		xf = read_flt() ;
		yf = read_flt() ;
		oddxoff = read_flt() ;
		pop.set_x0(x0) ;
		pop.set_y0(y0) ;
		pop.set_xf(xf) ;
		pop.set_yf(yf) ;
		pop.set_oddxoff(oddxoff) ;

		// if version 4 and geomt is irregular, get irregular locations
		if (version > 3 && pop.get_geomt().compareTo("irregular") == 0)
			{
			int irr_n = Math.max(read_int(), 0) ;
			int irr_cap = Math.min(irr_n, READ_CHUNK) ;
			float[] irr_x = new float[irr_cap] ;
			float[] irr_y = new float[irr_cap] ;
			int[] irr_id = new int[irr_cap] ;
			for (int idx = 0 ; idx < irr_n ; idx++)
				{
				if (idx == irr_x.length)
					{
					int ncap = next_capacity(irr_x.length, irr_n) ;
					irr_x = Arrays.copyOf(irr_x, ncap) ;
					irr_y = Arrays.copyOf(irr_y, ncap) ;
					irr_id = Arrays.copyOf(irr_id, ncap) ;
					}
				irr_x[idx] = read_flt() ;
				irr_y[idx] = read_flt() ;
				irr_id[idx] = read_int() ;
				}
			pop.set_irr_n(irr_n) ;
			pop.set_irr_x(irr_x) ;
			pop.set_irr_y(irr_y) ;
			pop.set_irr_id(irr_id) ;
			}

		// number of inputs
		nin = read_int() ;
		pop.set_nin(nin) ;

		ta.append("  x0,y0  " + pop.get_x0() + "," + pop.get_y0() + "\n") ;
		ta.append("  xf,yf  " + pop.get_xf() + "," + pop.get_yf() + "\n") ;
		ta.append("  xn,yn,zn  " + pop.get_xn() + "," +
				pop.get_yn() + "," + pop.get_zn() + "\n") ;

		// attributes, if version is 3 or above
		if (version > 2)
			read_mar_attrib(pop) ;

		// visual information for this pop
		//   area, icon
		fcode = read_int() ;
		while (fcode != -20001)	// end of pop fcode
			{
			if (fcode == 10010)
				{
				// area fcode
				ta.append("  fcode:  " + fcode + "\n") ;
				// area name follows
				name = read_str() ;
				ta.append("    area:  " + name + "\n") ;
				// find the area with the same name and bind to it
				pop.set_area(mmar.get_area(name)) ;
				end_fcode = read_int() ;
				ta.append("  fcode:  " + end_fcode + "\n") ;
				}
			else if (fcode == 20100)
				{
				// icon fcode
				pop.set_icon(read_parlist(false)) ;
				end_fcode = read_int() ;
				ta.append("  fcode:  " + end_fcode + "\n") ;
				}
			else
				{
				// unknown fcode - return with error
				ta.append("  *** Unknown fcode:  " + fcode + "\n") ;
				return null ;
				}

			// get another fcode, either terminator or another option
			fcode = read_int() ;
			}

		// done
		return pop ;
		}

	// read_mar_attrib
	private void read_mar_attrib(mi_pop pop)
		{
		int varcode, nval ;

		// read the number of attribs
		int attrib_n = read_int() ;
		pop.set_attrib_fn(attrib_n) ;

		// read the names
		for (int attrib_idx = 0 ; attrib_idx < attrib_n ; attrib_idx++)
			pop.set_attrib_i_fname(attrib_idx, read_str()) ;

		// for each name, read the varcode
		for (int attrib_idx = 0 ; attrib_idx < attrib_n ; attrib_idx++)
			pop.set_attrib_i_fvarcode(attrib_idx, read_int()) ;

		// for each name, read the values
		for (int attrib_idx = 0 ; attrib_idx < attrib_n ; attrib_idx++)
			{
			// get the varcode
			varcode = pop.get_attrib_i_fvarcode(attrib_idx) ;
			if (varcode == 0)
				nval = 1 ;
			else if (varcode == 1)
				// 2-d map - xn * yn
				nval = pop.get_xn() * pop.get_yn() ;
			else if (varcode == 2)
				// 1-d vector - zn
				nval = pop.get_zn() ;
			else if (varcode == 3)
				// 3-d block - xn * yn * zn
				nval = pop.get_xn() * pop.get_yn() * pop.get_zn() ;
			else
				{
				// unknown varcode - return with error
				ta.append("  *** Unknown attrib varcode:  " + varcode + "\n") ;
				return ;
				}

			// make the float array and read floats
			float[] fval = read_flt_array(nval) ;

			// set the pop attrib
			pop.set_attrib_i_fval(attrib_idx,fval) ;
			}

		// done
		return ;
		}

	// read_flt_array
	private float[] read_flt_array(int n)
		{
		int count = Math.max(n, 0) ;
		float[] vals = new float[Math.min(count, READ_CHUNK)] ;
		for (int idx = 0 ; idx < count ; idx++)
			{
			if (idx == vals.length)
				vals = Arrays.copyOf(vals, next_capacity(vals.length, count)) ;
			vals[idx] = read_flt() ;
			}
		return vals ;
		}

	// next_capacity
	private static int next_capacity(int cur, int total)
		{
		long next = Math.max((long)cur * 2, READ_CHUNK) ;
		return (int)Math.min(next, total) ;
		}

	// read_mar_input
	private mi_input read_mar_input()
		{
		// initialize
		mi_input inp ;
		int block_code, block_end, block_type, pre_nbyte, pre2_nbyte, post_nbyte,
		ncells, nsyn, pre, pre2, post, tot_syn ;

		float weight ;

		// read the header
		block_code = read_int() ;
		if (block_code == 30001)
			{
			// standard blocks
			block_type = 1 ;
			inp = new mi_input() ;
			}
		else if (block_code == 30002)
			{
			// pair blocks
			block_type = 2 ;
			inp = new mi_input("pair") ;
			}
		else if (block_code == 30003)
			{
			// background blocks - 3
			block_type = 3 ;
			block_end = read_int() ;
			if (block_end == -block_code)
				// background input block
				return new mi_input("bg") ;
			else
				{
				// block termination does not match block start
				ta.append("  *** Expecting  -" + block_code + ", found " + block_end + "\n") ;
				return null ;
				}
			}
		else if (block_code == 30004)
			{
			// template blocks - 4
			block_type = 4 ;
			inp = new mi_input("Template") ;
			}
		else
			{
			// error
			ta.append("  *** Unknown block code " + block_code + "\n") ;
			return null ;
			}

		// read the pre-synaptic pop
		String pre_name = read_str() ;
		inp.set_pre(mmar.get_pop(pre_name)) ;
		ta.append("  Pre-syn pop name:  " + pre_name + "\n") ;

		// if pair, read the second pre-synaptic pop
		if (block_type == 2)
			{
			String pre2_name = read_str() ;
			inp.set_pre2(mmar.get_pop(pre2_name)) ;
			ta.append("  Pre-syn pop pair name:  " + pre2_name + "\n") ;
			}

		// read the post-synaptic pop
		String post_name = read_str() ;
		mi_pop pop = mmar.get_pop(post_name) ;
		inp.set_post(pop) ;
		ta.append("  Post-syn pop name:  " + post_name + "\n") ;

		// read num bytes pre-, pre2-, post-
		pre_nbyte = read_int() ;
		if (block_type == 2)
			pre2_nbyte = read_int() ;
		else
			pre2_nbyte = 0 ;
		post_nbyte = read_int() ;
		ta.append(" nbyte pre,post: " + pre_nbyte + "  " + post_nbyte + "\n") ;
		ta.append("     nbyte pre2: " + pre2_nbyte + "\n") ;

		// number of post cells
		ncells = pop.get_xn() * pop.get_yn() * pop.get_zn() ;
		inp.init_post(ncells) ;

		ta.append("   ncells: " + ncells + "\n") ;

		// read cells
		pre2 = 0 ;
		tot_syn = 0 ;
		for (int cell_idx = 0 ; cell_idx < ncells ; cell_idx++)
			{
			if (post_nbyte == 2)
				post = read_short() ;
			else
				post = read_int() ;

			// synapses
			nsyn = read_int() ;
			inp.init_post_list(post,nsyn) ;

			// read each synapse
			for (int s_idx = 0 ; s_idx < nsyn ; s_idx++)
				{
				if (pre_nbyte == 2)
					pre = read_short() ;
				else
					pre = read_int() ;

				// for 2-source only, read pre2
				if (block_type == 2)
					{
					if (pre2_nbyte == 2)
						pre2 = read_short() ;
					else
						pre2 = read_int() ;
					}

				weight = read_flt() ;

				// add the synapse; for pair, it is doubled
				if (block_type == 2)
					{
					// for pair
					inp.set_post_syn(post, s_idx, pre, pre2, weight) ;
					tot_syn += 2 ;
					}
				else
					{
					// for non-pair
					inp.set_post_syn(post, s_idx, pre, weight) ;
					tot_syn += 1 ;
					}
				}
			}

		inp.set_tot_syn(tot_syn) ;

		// read block end
		block_end = read_int() ;
		if (block_end != -block_code)
			{
			// block termination does not match block start
			ta.append("  *** Expecting  -" + block_code + ", found " + block_end + "\n") ;
			return null ;
			}

		// done
		return inp ;
		}

	// read_parlist
	private parlist read_parlist(boolean has_units)
		{
		// initialize
		parlist plist ;
		int nparms ;
		String parm_name, parm_val, parm_unit ;

		// read the number of parms
		nparms = read_int() ;

		// read the name/val/unit parms
		List<String> names = new ArrayList<String>() ;
		List<String> vals = new ArrayList<String>() ;
		List<String> units = new ArrayList<String>() ;
		for (int idx = 0 ; idx < nparms ; idx++)
			{
			names.add(read_str()) ;
			vals.add(read_str()) ;
			// may have units
			if (has_units)
				units.add(read_str()) ;
			}

		// allocate the parms
		plist = new parlist(names.size()) ;

		// set the name/val/unit parms
		for (int idx = 0 ; idx < names.size() ; idx++)
			{
			parm_name = names.get(idx) ;
			parm_val = vals.get(idx) ;
			// may have units
			if (has_units)
				{
				parm_unit = units.get(idx) ;
				// set
				plist.set_i_nvu(idx, parm_name, parm_val, parm_unit) ;
				}
			else
				plist.set_nth_name_val(idx, parm_name, parm_val) ;
			}

		// done
		return plist ;
		}

	// read_short
	private int read_short()
		{
		// initialize
		int ival ;
		int bytes_read ;

		// read
		try
			{
			// read the next 2 bytes, waiting for them unless the stream ends
			bytes_read = din.readNBytes(bbuf2, 0, 2) ;
			if (bytes_read != 2)
				{
				ta.append("*** READ_SHORT  bytes read " + bytes_read + "\n") ;
				throw new EOFException() ;
				}

			// pick up real number of bytes
			b1 = bbuf2[0] & 0xff ;
			b2 = bbuf2[1] & 0xff ;

			// check for reversed
			if (revflag) { ival = (b1 << 8) | b2 ; }
			else { ival = (b2 << 8) | b1 ; }
			}
		catch (IOException e)
			{
			ta.append("*** READ_SHORT  IOException\n") ;
			readflag = false ;
			ival = 0 ;
			}

		// done
		return ival ;
		}

	// read_int
	private int read_int()
		{

		int ival ;
		int bytes_read ;

		// read
		try
			{
			// read the next 4 bytes, waiting for them unless the stream ends
			bytes_read = din.readNBytes(bbuf4, 0, 4) ;

			if (bytes_read != 4)
				{
				ta.append("*** READ_INT  bytes read " + bytes_read + "\n") ;
				throw new EOFException() ;
				}

			// pick up real numbers
			b1 = bbuf4[0] & 0xff ;
			b2 = bbuf4[1] & 0xff ;
			b3 = bbuf4[2] & 0xff ;
			b4 = bbuf4[3] & 0xff ;

			// check for reversed
			if (revflag) { ival = (b1 << 24) | (b2 << 16) | (b3 << 8) | b4 ; }
			else { ival = (b4 << 24) | (b3 << 16) | (b2 << 8) | b1 ; }
			}
		catch (IOException e)
			{
			ta.append("*** READ_INT  IOException\n") ;
			readflag = false ;
			ival = 0 ;
			}

		// done
		return ival ;
		}

	// read_flt
	private float read_flt()
		{
		// initialize
		float fval ;
		int ival ;
		int bytes_read ;

		// read
		try
			{
			// read the next 4 bytes, waiting for them unless the stream ends
			bytes_read = din.readNBytes(bbuf4, 0, 4) ;

			if (bytes_read != 4)
				{
				ta.append("*** READ_FLT  bytes read " + bytes_read + "\n") ;
				throw new EOFException() ;
				}

			// pick up real numbers
			b1 = bbuf4[0] & 0xff ;
			b2 = bbuf4[1] & 0xff ;
			b3 = bbuf4[2] & 0xff ;
			b4 = bbuf4[3] & 0xff ;

			// check for reversed
			if (revflag) { ival = (b1 << 24) | (b2 << 16) | (b3 << 8) | b4 ; }
			else { ival = (b4 << 24) | (b3 << 16) | (b2 << 8) | b1 ; }
			}
		catch (IOException e)
			{
			ta.append("*** READ_FLT  IOException\n") ;
			readflag = false ;
			ival = 0 ;
			}

		// convert to float
		fval = Float.intBitsToFloat(ival) ;

		return fval ;
		}

	// read_str
	private String read_str()
		{
		// read the length, then the string
		String sval ;

		// read
		try
			{
			// read the number of characters
			int slen = read_int() ;

			// read the string as chars
			ByteArrayOutputStream bout =
					new ByteArrayOutputStream(Math.min(Math.max(slen, 0), READ_CHUNK)) ;
			byte[] chunk = new byte[READ_CHUNK] ;
			int remaining = slen ;
			while (remaining > 0)
				{
				int want = Math.min(remaining, chunk.length) ;

				// read, waiting for data unless the stream ends
				int n = din.read(chunk, 0, want) ;
				if (n < 0)
					break ;
				bout.write(chunk, 0, n) ;
				remaining -= n ;
				}

			int bytes_read = bout.size() ;
			if (bytes_read != slen)
				ta.append("*** READ_STR  bytes read " + bytes_read + "\n") ;

			sval = new String(bout.toByteArray()) ;
			}
		catch (IOException e)
			{
			ta.append("*** READ_STR  IOException\n") ;
			readflag = false ;
			sval = null ;
			}

		// done
		return sval ;
		}  // read_str

	}  // mi_mario_worker
