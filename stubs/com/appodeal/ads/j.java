// Stand-in for the Appodeal ad-request registry: h holds the requests by ad counter.
package com.appodeal.ads;

import java.util.ArrayList;
import java.util.List;

public class j {
    public static final List<Object> h = new ArrayList<Object>();
}
