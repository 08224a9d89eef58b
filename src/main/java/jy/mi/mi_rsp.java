package jy.mi;

import java.util.ArrayList;

/**
 *  Everything in this mi_rsp is in terms of 'subscripted designators', 
 * thus, the structure it contains is state free. Accessed from popup panels.
 *
 * Two modes of operation, #1 - no model loaded (so empty resp_list)
 *                          #2 - existing list, so not empty resp_list.
 *
 * The responses are kept as a list of Strings.
 */
public class mi_rsp {
	private ArrayList<String> resp_list;

	private String err_str;

	public mi_rsp() { resp_list=new ArrayList<String>(); err_str=null; }
	/**
	 * Stores the given list itself, so mark_toggle also changes the caller's list.
	 */
	public mi_rsp(ArrayList<String> resp_list) { this.resp_list=resp_list; err_str=null; }
	public ArrayList<String> get_resp_list() { return resp_list; }
	public String get_error() { return err_str; }
	/**
	 * -1 distinguishes a null list from an empty one.
	 */
	public int get_n() { if(resp_list != null) return resp_list.size(); else return -1; }
	public String get(int n) { return resp_list.get(n); }
	public int get_index(String s) {
		int n=-1;
		if(resp_list != null) n=resp_list.indexOf(s);
		return n;
	}
	public int chan_count_s() { return resp_list.size(); }
	public int chan_count_f() { return 0; }
	public void set_resp_list(ArrayList<String> resp_list) { this.resp_list=resp_list; }
	public void print() {
		int n=get_n();
		for(int i=0; i<n; i++) System.out.println("  " + get(i));
	}
	/**
	 * Adds s when absent and removes its first occurrence otherwise. Does nothing with a null
	 * list.
	 */
	public void mark_toggle(String s) {
		if(resp_list != null) {
			int n=resp_list.indexOf(s);
			if(n==-1) resp_list.add(s);
			else resp_list.remove(n);
		}
	}

	/**
	 * Each entry s yields one line, e.g. "ex_3_4_0" gives "save_pop_unit_as_ex_3_4_0 s 1000 ex 3 4
	 * 0 spikes". Underscores become spaces only in the second copy.
	 */
	public String get_rspfile_str_pop_unit() {
		String[] rspfile=null;
		StringBuffer sb=new StringBuffer();

		sb.append("#\n");
		sb.append("#  iModel, mi_rsp.java, GET_RSPFILE_STR_POP_UNIT\n");
		sb.append("#\n");
		sb.append("\n");
		sb.append("outfile      zz     # prefix for all output files\n");
		sb.append("write_ndata   *     # write spikes to output file\n");
		sb.append("\n");

		int n=get_n();
		for(int i=0; i<n; i++) {
			String s=get(i);
			sb.append("save_pop_unit_as_").append(s);
			s=s.replace('_',' ');
			sb.append(" s 1000 ").append(s).append(" spikes\n");
		}

		return (sb.toString());
	}
}
