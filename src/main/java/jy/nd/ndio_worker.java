package jy.nd;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingWorker;

/**
 * Reads an nData (.nd) file in the background:
 *   int 7701; int ntrial; int nchan; str x nchan (channel names);
 *   then for each trial, for each channel: int n, float x n (spike times in ms).
 * Ints and floats are 4 bytes little-endian, a string is an int length then its bytes; a file in
 * the reversed byte order is read as well. A file that is not nData or ends early gives null; a
 * file that cannot be opened throws from doInBackground, so get() throws.
 */
public class ndio_worker extends SwingWorker<ndata,String>
	{
	// instance variables
	private URL furl ;				// URL
	private JLabel prog_lab ;		// label to print progress in
	private DataInputStream din ;	// input stream
	private boolean revflag = false ;	// reversed flag
	private int tot_spikes = 0 ;	// spikes read
	private static final int ND_CODE = 7701 ;	// nData file code
	private static final int READ_CHUNK = 4096 ;	// allocation step for file-driven arrays

	// constructor; the stream is opened in doInBackground
	public ndio_worker(URL furl, JLabel prog_lab)
		{
		super() ;
		this.furl = furl ;
		this.prog_lab = prog_lab ;
		}

	// number of spikes read
	public int get_tot_spikes()
		{
		return tot_spikes ;
		}

	// doInBackground
	@Override
	protected ndata doInBackground() throws IOException
		{
		din = new DataInputStream(new BufferedInputStream(furl.openStream())) ;
		try
			{
			return read_nd() ;
			}
		catch (EOFException e)
			{
			// the file ended early
			return null ;
			}
		finally
			{
			din.close() ;
			}
		}

	// read_nd
	private ndata read_nd() throws IOException
		{
		// look for the file code, in either byte order
		int fcode = din.readInt() ;
		if (fcode == ND_CODE)
			revflag = true ;
		else if (Integer.reverseBytes(fcode) != ND_CODE)
			return null ;

		// header
		int ntrial = read_int() ;
		int nchan = read_int() ;
		List<String> chan = new ArrayList<String>() ;
		for (int idx = 0 ; idx < nchan ; idx++)
			chan.add(read_str()) ;

		// spike times, trial by trial
		List<float[][]> trials = new ArrayList<float[][]>() ;
		for (int tr = 0 ; tr < ntrial ; tr++)
			{
			// stop between trials once cancelled
			if (isCancelled())
				return null ;

			float[][] spk = new float[nchan][] ;
			for (int ch = 0 ; ch < nchan ; ch++)
				{
				spk[ch] = read_flt_array(read_int()) ;
				tot_spikes += spk[ch].length ;
				}
			trials.add(spk) ;
			publish("trial " + (tr + 1) + " of " + ntrial) ;
			}

		// done
		return new ndata(chan.toArray(new String[0]), trials.toArray(new float[0][][])) ;
		}

	// process
	@Override
	protected void process(List<String> list)
		{
		// show the last string, unless cancelled
		if (!isCancelled())
			prog_lab.setText(list.get(list.size() - 1)) ;
		}

	// read_int; EOFException at the end of the stream
	private int read_int() throws IOException
		{
		int ival = din.readInt() ;
		return revflag ? ival : Integer.reverseBytes(ival) ;
		}

	// read_flt
	private float read_flt() throws IOException
		{
		return Float.intBitsToFloat(read_int()) ;
		}

	// read_flt_array
	private float[] read_flt_array(int n) throws IOException
		{
		int count = Math.max(n, 0) ;
		float[] vals = new float[Math.min(count, READ_CHUNK)] ;
		for (int idx = 0 ; idx < count ; idx++)
			{
			if (idx == vals.length)
				vals = Arrays.copyOf(vals, (int)Math.min(2L * vals.length, count)) ;
			vals[idx] = read_flt() ;
			}
		return vals ;
		}

	// read_str; the length, then the bytes
	private String read_str() throws IOException
		{
		int slen = Math.max(read_int(), 0) ;
		byte[] b = din.readNBytes(slen) ;
		if (b.length != slen)
			throw new EOFException() ;
		return new String(b) ;
		}

	}  // ndio_worker
