package jy.parlist;

/**
 * A fixed number of named parameters, each a name, a value string and an optional unit, e.g. a
 * population's icon colour "r" "0.9". Slots are filled by index.
 */
public class parlist {

  private String[]  name;
  private String[]  val;
  private String[]  unit;

  public parlist(int n) {
    name = new String[n];
    val = new String[n];
    unit = new String[n];
  }

  public void set_nth_name_val(int i, String name, String val) {
    this.name[i] = name;
    this.val[i] = val;
  }

  public void set_i_nvu(int i, String name, String val, String unit) {
    this.name[i] = name;
    this.val[i] = val;
    this.unit[i] = unit;
  }

  public boolean is_par(String name) {
    for(int i = 0; i < this.name.length; i++) {
      if(name.equals(this.name[i])) {
	return true;
      }
    }
    return false;
  }

  // The value of the first parameter with this name, parsed as a double; 0 if there is none.
  public double get_dval(String name) {
    for(int i = 0; i < this.name.length; i++) {
      if(name.equals(this.name[i])) {
	return Double.parseDouble(val[i]);
      }
    }
    return 0.0;
  }

} // class parlist
