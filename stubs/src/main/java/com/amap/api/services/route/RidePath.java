// Stand-in for the Amap SDK's RidePath: a planned ride route and its steps.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

public class RidePath extends Path {

    private final List<RideStep> steps;

    RidePath(float distance, long duration, List<LatLonPoint> polyline) {
        super(distance, duration, polyline);
        steps = Collections.singletonList(new RideStep(polyline, distance, duration));
    }

    public List<RideStep> getSteps() {
        return steps;
    }
}
