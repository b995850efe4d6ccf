// Stand-in for the Amap SDK's DrivePath: a planned drive route and its steps.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

public class DrivePath extends Path {

    private final List<DriveStep> steps;

    DrivePath(float distance, long duration, List<LatLonPoint> polyline) {
        super(distance, duration, polyline);
        steps = Collections.singletonList(new DriveStep(polyline, distance, duration));
    }

    public List<DriveStep> getSteps() {
        return steps;
    }
}
