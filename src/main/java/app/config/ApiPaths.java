/*
 * Interface constants, implicitly public static final, computed once when the interface
 * initializes. Each one is derived from an ApiConfig field, so reading any of them first runs
 * ApiConfig's static block and picks up its chosen base and override.
 */
package app.config;

public interface ApiPaths {
    boolean initialized = buildInitialized();

    private static boolean buildInitialized() {
        String advertisementIndex = ApiConfig.userApiDefault + "Advertisement/index";
        String documentIndex = ApiConfig.userApiDefault + "Document/index";
        String shopsIndex = ApiConfig.userApiDefault + "Shops/index";
        String userIndex = ApiConfig.userApiDefault + "User/index";
        return true;
    }

    /**
     * Holds the default user base plus "Wallet/index", which is the value buildIndexPaths returns.
     */
    String indexPath = buildIndexPaths();

    private static String buildIndexPaths() {
        String errandIndex = ApiConfig.userApiDefault + "Errand/index";
        String orderIndex = ApiConfig.userApiDefault + "Order/index";
        String shopsIndex = ApiConfig.userApiDefault + "Shops/index";
        String shopsIndex2 = ApiConfig.userApiDefault + "Shops/index";
        String paymentIndex = ApiConfig.userApiDefault + "Payment/index";
        String regionIndex = ApiConfig.userApiDefault + "Region/index";
        String setupIndex = ApiConfig.userApiDefault + "Setup/index";
        String evaluateIndex = ApiConfig.userApiDefault + "Evaluate/index";
        String orderIndex2 = ApiConfig.userApiDefault + "Order/index";
        String orderIndex3 = ApiConfig.userApiDefault + "Order/index";
        return ApiConfig.userApiDefault + "Wallet/index";
    }

    /**
     * Prefix for the errand-do endpoints: apiV1 plus "errand-do/".
     */
    String errandDoPath = ApiConfig.apiV1 + "errand-do/";
}
