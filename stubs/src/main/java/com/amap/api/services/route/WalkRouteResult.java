// Stand-in for the Amap SDK's WalkRouteResult: a walking route answer (the app never asks for one).
package com.amap.api.services.route;

public class WalkRouteResult {
}
