// Stand-in for the app's server (part of backend.Backend): registers every route group.
package backend;

class Routes {

    static void registerAll(Backend b) {
        AccountRoutes.register(b);
        HomeRoutes.register(b);
        AddressRoutes.register(b);
        OrderRoutes.register(b);
        WalletRoutes.register(b);
        BizRoutes.register(b);
    }
}
