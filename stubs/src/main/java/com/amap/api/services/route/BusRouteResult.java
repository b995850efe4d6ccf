// Stand-in for the Amap SDK's BusRouteResult: a transit route answer (the app never asks for one).
package com.amap.api.services.route;

public class BusRouteResult {
}
