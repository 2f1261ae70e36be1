package com.fenvonex.russianewspapers.c;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

public class AnchorPointProvider implements com.github.amlcurran.showcaseview.targets.Target {

    private final View anchorView;
    // 1: window origin, 2: bottom-right corner of the anchor, 3: a quarter across and halfway down the anchor
    private int anchorMode = 2;

    public AnchorPointProvider(int anchor, Activity activity, int anchorMode) {
        // The anchor is looked up once here, and getPoint() assumes it was found. The mode given here
        // replaces the default of 2.
        this.anchorView = activity.findViewById(anchor);
        this.anchorMode = anchorMode;
    }

    @Override
    public Point getPoint() {
        int x,y;
        final int[] coords = new int[2];
        anchorView.getLocationInWindow(coords);

        // Coordinates are relative to the window, and unknown modes give (0, 0). Example: a 200x80
        // view at (10, 20) gives (210, 100) in mode 2 and (60, 60) in mode 3.
        switch (anchorMode) {
            case 2:
                x = coords[0] + anchorView.getWidth();
                y = coords[1] + anchorView.getHeight();
                break;
            case 1:
                x = 0;
                y = 0;
                break;
            case 3:
                x = coords[0] + (anchorView.getWidth() / 4);
                y = coords[1] + (anchorView.getHeight() / 2);
                break;
            default:
                x = 0;
                y = 0;
        }

        return new Point(x, y);
    }
}
