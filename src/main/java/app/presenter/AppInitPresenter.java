/*
 * Construction just calls ApiClient.getModel(); the passed view is not stored.
 */
package app.presenter;

import com.dalvera.user.mvp.view.CouponView;

import app.init.ApiClient;

public class AppInitPresenter {

    public AppInitPresenter(CouponView view) {
        ApiClient.getModel();
    }
}
