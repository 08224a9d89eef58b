/*
 * Holds one named area as plain fields: four float coordinates, two int counts, two further floats
 * and a scale, each with its own getter and setter and no checks or derived values. A new instance
 * has a null name and every number at zero.
 */
package jy.mi;

public class mi_area {

  private String    name;
  private float     x0;
  private float     y0;
  private float     xf;
  private float     yf;
  private int       xn;
  private int       yn;
  private float     umx;
  private float     umy;
  private float     sscale;


  public mi_area() {
    name = null;
    x0 = 0;
    y0 = 0;
    xf = 0;
    yf = 0;
    xn = 0;
    yn = 0;
    umx = 0;
    umy = 0;
    sscale = 0;
  }

  /**
   * A null name here makes mi_mar.get_area(String) throw when its scan reaches this area, because
   * that lookup calls compareTo on each stored name.
   */
  public void set_name(String s) {
    name = s;
  }

  public void set_xn(int n) {
    xn = n;
  }

  public void set_yn(int n) {
    yn = n;
  }

  public void set_x0(float f) {
    x0 = f;
  }

  public void set_y0(float f) {
    y0 = f;
  }

  public void set_xf(float f) {
    xf = f;
  }

  public void set_yf(float f) {
    yf = f;
  }

  public void set_umx(float f) {
    umx = f;
  }

  public void set_umy(float f) {
    umy = f;
  }

  public void set_sscale(float f) {
    sscale = f;
  }

  public String get_name() {
    return name;
  }

  public int get_xn() {
    return xn;
  }

  public int get_yn() {
    return yn;
  }

  public float get_x0() {
    return x0;
  }

  public float get_y0() {
    return y0;
  }

  public float get_xf() {
    return xf;
  }

  public float get_yf() {
    return yf;
  }

  public float get_umx() {
    return umx;
  }

  public float get_umy() {
    return umy;
  }

  public float get_sscale() {
    return sscale;
  }
  

} // class mi_area
