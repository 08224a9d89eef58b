package jy.mi;

import java.text.DecimalFormat;

/**
 * Connections onto each post-synaptic cell i: cnt[i] entries in idpre[i] and w[i], plus idpre2[i]
 * for "pair".
 */
public class mi_input {

  /**
   * itype is matched exactly and case-sensitively by compareTo: "Regular", "Template" or "pair".
   */
  private String          itype;
  // "Regular"        - regular unpaired inputs
  // "Template"  - regular unpaired inputs, single template cell
  // "pair"           - paired inputs

  private mi_pop     pre;
  private mi_pop     pre2;   // Used by itype "pair" only.

  private mi_pop    post;

  private int             pair;
  private int             npost;
  private int[]           cnt;
  private int[][]         idpre;
  private float[][]       w;
  private int[][]         idpre2;
  private int             tot_syn;


  public mi_input() {
    this("Regular");
  }

  public mi_input(String s) {
    itype = s;
    pre = null;
    pre2 = null;
    post = null;
    pair = 0;
    npost = 0;
    tot_syn = 0;
  }

  public void print() {
    System.out.println("(mi_input)_____________________________________");
    if(pre == null) {
      System.out.println("pre:  NULL");
    } else {
      System.out.println("pre:  " + pre.get_name());
    }
    if(pre2 == null) {
      System.out.println("pre2:  NULL");
    } else {
      System.out.println("pre2:  " + pre2.get_name());
    }
    if(post == null) {
      System.out.println("post:  NULL");
    } else {
      System.out.println("post:  " + post.get_name());
    }
    System.out.println("pair:  " + pair);
    System.out.println("npost:  " + npost);
    if(cnt == null) {
      System.out.println("cnt:  NULL");
    } else {
      System.out.println("cnt:  not null");
    }
    if(idpre == null) {
      System.out.println("idpre:  NULL");
    } else {
      System.out.println("idpre:  not null");
    }
    if(idpre2 == null) {
      System.out.println("idpre2:  NULL");
    } else {
      System.out.println("idpre2:  not null");
    }
    if(w == null) {
      System.out.println("w:  NULL");
    } else {
      System.out.println("w:  not null");
    }
    System.out.println("tot_syn:  " + tot_syn);
    if(npost > 0) {
      System.out.println("    ----------- UNIT 0 ---------");
      System.out.println("    cnt[0] = " + cnt[0]);
    }
    System.out.println("(mi_input)_______done__________________________");
  }

  /**
   * Must be called before init_post_list. It replaces all lists, and idpre2 exists only for
   * "pair".
   */
  public void init_post(int n) {
    npost = n;
    cnt = new int[npost];
    idpre = new int[npost][];
    w = new float[npost][];
    if(itype.compareTo("pair") == 0)
      idpre2 = new int[npost][];
  }

  /**
   * i must be in [0,npost). This sets cnt[i] to n and allocates n slots per array.
   */
  public void init_post_list(int i, int n) {
    cnt[i] = n;
    idpre[i] = new int[n];
    w[i] = new float[n];
    if(itype.compareTo("pair") == 0)
      idpre2[i] = new int[n];
  }

  /**
   * k must be in [0,cnt[i]). The five-argument form needs itype "pair", since idpre2 exists only
   * then.
   */
  public void set_post_syn(int i, int k, int id, float weight) {
    idpre[i][k] = id;
    w[i][k] = weight;
  }

  public void set_post_syn(int i, int k, int id, int id2, float weight) {
    idpre[i][k] = id;
    idpre2[i][k] = id2;
    w[i][k] = weight;
  }

  public void set_pre(mi_pop p) {
    pre = p;
  }

  public void set_pre2(mi_pop p2) {
    pre2 = p2;
  }

  public void set_post(mi_pop p) {
    post = p;
  }

  public void set_tot_syn(int n) {
    tot_syn = n;
  }

  public mi_pop  get_pre() {
    return pre;
  }

  public mi_pop  get_pre2() {
    return pre2;
  }

  public mi_pop  get_post() {
    return post;
  }

  public String  get_itype() {
    return itype;
  }

  public int     get_cnt(int i) {
    // Out-of-range ids return -1 rather than throwing.
    if(i < 0 || i >= npost) {
      return -1;
    } else {
      // For "Template", every cell in layer z shares the list stored at cell (0,0,z).
      if(itype.compareTo("Template") == 0) {
	int z = post.get_z_for_id(i);
	i = post.get_id(0, 0, z);
	return cnt[i];
      } else {
	return cnt[i];
      }
    }
  }

  public int[]   get_idpre_i(int i) {
    if(i < 0 || i >= npost) {
      return null;
    } else {
      if(itype.compareTo("Template") == 0) {
	int z = post.get_z_for_id(i);
	i = post.get_id(0, 0, z);
      } 
      return idpre[i];
    }
  }

  /**
   * The id is used as given, without the template mapping.
   */
  public int[]   get_idpre2_i(int i) {
    if(i < 0 || i >= npost) {
      return null;
    } else {
      return idpre2[i];
    }
  }

  public float[] get_w_i(int i) {
    if(i < 0 || i >= npost) {
      return null;
    } else {
      if(itype.compareTo("Template") == 0) {
	int z = post.get_z_for_id(i);
	i = post.get_id(0, 0, z);
	return w[i];
      } else {
	return w[i];
      }
    }
  }
  
  public int get_tot_syn() {
    return tot_syn;
  }

  // Given post-synaptic cell ID [i] and presynaptic 1 ID [j], returns
  //   paired presynaptic 2 ID.
  // If could not find [j] among [i]'s pre-synaptic list, returns -1.
  // Valid only if itype is "pair".
  public int   get_pair_id(int i, int j) {
    int  res = -1;
    int  k = 0;
    int  n = cnt[i];
    boolean found = false;
    while(found == false) {
      if(k < n) {
	if(idpre[i][k] == j) {
	  res = idpre2[i][k];
	  found = true;
	} else {
	  k++;
	}
      } else {
	found = true;
      }
    }
    return res;
  }

  // Given post-synaptic cell ID [i] and presynaptic 2 ID [j], returns
  //   paired presynaptic 1 ID.
  // If could not find [j] among [i]'s pre-synaptic list, returns -1.
  // Valid only if itype is "pair".
  public int   get_pair0_id(int i, int j) {
    int  res = -1;
    int  k = 0;
    int  n = cnt[i];
    boolean found = false;
    while(found == false) {
      if(k < n) {
	if(idpre2[i][k] == j) {
	  res = idpre[i][k];
	  found = true;
	} else {
	  k++;
	}
      } else {
	found = true;
      }
    }
    return res;
  }

  /**
   * Neither i nor k is range-checked.
   */
  public int   get_pair_id_k(int i, int k) {
    if(itype.compareTo("pair") == 0) {
      return idpre2[i][k];
    } else {
      return -1;
    }
  }

  public int  get_x_for_id_pre2(int id) {
    return pre2.get_x_for_id(id);
  }

  public int  get_y_for_id_pre2(int id) {
    return pre2.get_y_for_id(id);
  }

  public int  get_z_for_id_pre2(int id) {
    return pre2.get_z_for_id(id);
  }

  public int  get_id_pre(int x, int y, int z) {
    return pre.get_id(x,y,z);
  }

  // Returns true if is of type "pair" and [pre] and [pre2] are
  //     pointers to the same mi_pop.
  // Returns false otherwise.
  public boolean   is_self_paired() {
    boolean  res = false;
    if(itype.compareTo("pair") == 0) {
      // Reference comparison, so two equal but distinct pops count as not self-paired.
      if(pre == pre2) {
	res = true;
      }
    }
    return res;
  }

  public boolean   is_paired() {
    boolean  res = false;
    if(itype.compareTo("pair") == 0) {
      res = true;
    }
    return res;
  }

  public boolean   is_template() {
    boolean   res = false;
    if(itype.compareTo("Template") == 0) {
      res = true;
    }
    return res;
  }

  
  // Returns string for use in statistics text areas, e.g., single connection
  //   window.
  // If [id] is -1 then returns ""
  // If [id] not in [0,npost) then returns "Invalid post-syn ID:  " + id
  // If there are no connections then returns "No connections."
  // Otherwise:
  //     "" + cnt + " connections, total weight " + tot + " (min " + min + ", max " + max + ")"
  //     Where tot, min, and max are given to the third decimal place.
  public String   get_stat_string(int id) {

    // Three decimals, e.g. 1.5 prints as "1.500".
    DecimalFormat   df = new DecimalFormat("0.000");
    String          str = "Invalid post-syn ID:  " + id;

    // Blank string
    if(id == -1) 
      return "";
    
    // Bad ID
    if(id < 0 || id >= npost)
      return str;

    // get_cnt maps a template cell to its layer's shared list.
    int  cnt_i = get_cnt(id);

    // No connections
    if(cnt_i <= 0) {
      str = "No connections.";
      return str;
    }

    // Get weights
    float[]  minmaxtot = get_w_min_max_tot(id);

    str = "" + cnt_i + " connections, total weight " + df.format(minmaxtot[2]) +
      " (min " + df.format(minmaxtot[0]) + ", max " + df.format(minmaxtot[1]) +
      ")";

    return str;

  }


  // Returns array of 3 floats:  min, max, tot
  // Returns null for invalid [i]
  // If no connections, returns array of all 0's
  public float[]   get_w_min_max_tot(int i) {

    // Check for invalid [i]
    if(i < 0 || i >= npost) 
      return null;

    // Return 0's if no connections
    float[]   res = new float[3];
      
    // Maps a template cell to its layer's shared list before reading the count.
    if(itype.compareTo("Template") ==0) {
      int z = post.get_z_for_id(i);
      i = post.get_id(0, 0, z);
    }
    int  cnt_i = cnt[i];
    if(cnt_i <= 0) {
      res[0] = 0;
      res[1] = 0;
      res[2] = 0;
      return res;
    }

    // Otherwise, get max and min
    float[]   ww = w[i];
    // Seeded from the first weight, so the loop starts at 1. The else-if is enough because a value
    // above max cannot also be below min. Example: weights {0.5, -1, 2} give min -1, max 2, tot
    // 1.5.
    float     min = ww[0];
    float     max = ww[0];
    float     tot = ww[0];

    for(int k=1; k < cnt_i; k++) {
      if(ww[k] > max) {
	max = ww[k];
      } else if(ww[k] < min) {
	min = ww[k];
      }
      tot += ww[k];
    }

    res[0] = min;
    res[1] = max;
    res[2] = tot;

    return res;

  }


} // class mi_input
