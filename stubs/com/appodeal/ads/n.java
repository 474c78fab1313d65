// Stand-in for one Appodeal ad request: l is its JSON description.
package com.appodeal.ads;

import org.json.JSONObject;

public class n {
    public JSONObject l = new JSONObject();
}
