// Stand-in for the Cocos2d-x engine's activity: there is no GL thread here, so a task queued for it
// runs at once on the calling thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    public void runOnGLThread(Runnable task) {
        task.run();
    }
}
