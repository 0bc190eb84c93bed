// Stand-in for the Facebook SDK: Graph requests sent together, run in order.
package com.facebook;

import java.util.ArrayList;

public class GraphRequestBatch extends ArrayList<GraphRequest> {
    public void executeAsync() {
        for (GraphRequest request : this) {
            request.executeAsync();
        }
    }
}
