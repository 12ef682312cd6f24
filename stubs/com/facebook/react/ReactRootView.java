// Stand-in for React Native's ReactRootView (React Native is not served; the JavaScript home is
// not part of the tree): a plain view saying that the home screen is a stand-in. Starting it makes
// the instance manager create its native modules.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ReactRootView extends FrameLayout {

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        if (reactInstanceManager.getCurrentReactContext() == null) {
            reactInstanceManager.createReactContextInBackground();
        }
        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setText("Home screen \"" + moduleName + "\" (React Native stand-in: the JavaScript bundle "
                + reactInstanceManager.getJSBundle() + " does not run in this build)");
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void unmountReactApplication() {
        removeAllViews();
    }
}
