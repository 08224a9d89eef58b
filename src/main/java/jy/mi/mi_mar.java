/*
 * Holds a loaded model: a file name, grid sizes, two scales, and arrays of areas and populations
 * with their counts. init_area and init_pop allocate an array and set its count together. set_area
 * and set_pop replace the array without touching the count, so callers must keep the two in step.
 * Index lookups return null outside the count, and name lookups scan in order and return the first
 * match.
 */
package jy.mi;

public class mi_mar {

  private String        filename;
  private int           xn;
  private int           yn;
  private double        sscale;
  private double        tscale;
  private int           narea;
  private mi_area[]    area;
  private int           npop;
  private mi_pop[]     pop;

  public mi_mar() {
    filename = null;
    xn = 0;
    yn = 0;
    sscale = 0;
    tscale = 0;
    narea = 0;
    npop = 0;
    area = null;
    pop = null;
  }


  /**
   * Reads pop[0] before any count check, so at least one population must be stored. Returns null
   * when no name matches; a null name in any scanned slot makes compareTo throw.
   */
  public mi_pop  get_pop(String s) {

    int    i = 0;
    boolean  done = false;
    while(done == false) {
      String str = pop[i].get_name();
      if(str.compareTo(s) == 0) {
	done = true;
      } else {
	i += 1;
	if(i >= npop) {
	  done = true;
	  i = -1;
	}
      }
    }
    
    mi_pop  res = null;
    if(i != -1) {
      res = pop[i];
    }

    return res;
  }


  public String get_filename() {
    return filename;
  }

  public int get_xn() {
    return xn;
  }

  public int get_yn() {
    return yn;
  }

  public double get_sscale() {
    return sscale;
  }

  public double get_tscale() {
    return tscale;
  }

  public int get_npop() {
    return npop;
  }

  public mi_pop get_pop(int i) {
    if(i < 0 || i >= npop) {
      return null;
    } else {
      return pop[i];
    }
  }

  public int get_narea() {
    return narea;
  }

  public mi_area get_area(int i) {
    if(i < 0 || i >= narea) {
      return null;
    } else {
      return area[i];
    }
  }
  
  /**
   * Checks the count before each read, so with no areas it returns null at once.
   */
  public mi_area get_area(String s) {
    int   i = 0;
    boolean  done = false;
    while(done == false) {
      if(i >= narea) {
	done = true;
      } else if(area[i].get_name().compareTo(s) == 0) {
	return area[i];
      } else {
	i++;
      }
    }
    return null;    
  }

  public void set_filename(String s) {
    filename = s;
  }

  public void set_xn(int n) {
    xn = n;
  }

  public void set_yn(int n) {
    yn = n;
  }

  public void set_sscale(double f) {
    sscale = f;
  }

  public void set_tscale(double f) {
    tscale = f;
  }

  public void set_npop(int n) {
    npop = n;
  }

  public void set_pop(mi_pop[] ppop) {
    pop = ppop;
  }

  public void set_pop_i(int i, mi_pop ppop) {
    pop[i] = ppop;
  }

  public void set_narea(int i) {
    narea = i;
  }

  public void set_area(mi_area[] aarea) {
    area = aarea;
  }

  public void set_area_i(int i, mi_area aarea) {
    area[i] = aarea;
  }

  public void init_area(int n) {
    narea = n;
    area = new mi_area[narea];
  }

  public void init_pop(int n) {
    npop = n;
    pop = new mi_pop[npop];
  }


} // class mi_mar
