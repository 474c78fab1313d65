// Stand-in for an Appodeal network response: tracking URLs a to c, markup d, size e x f.
package com.appodeal.ads.networks;

public class c {
    public String a;
    public String b;
    public String c;
    public String d;
    public int e;
    public int f;
}
