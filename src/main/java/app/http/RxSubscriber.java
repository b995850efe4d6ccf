/*
 * An Observer that shows the given LoadingView when subscribed and hides it when the stream ends.
 * It passes each value to onSuccess and shows a toast on error. The loading view may be null.
 */
package app.http;

import com.dalvera.user.application.App;
import com.dalvera.user.customizeview.LoadingView;
import com.dalvera.user.utils.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 请求期间显示 LoadingView，结束后隐藏；成功的响应文本交给 onSuccess，失败时提示错误。
 */
public abstract class RxSubscriber implements Observer<Object> {

    private final LoadingView loadingView;

    public RxSubscriber(LoadingView loadingView) {
        this.loadingView = loadingView;
    }

    protected abstract void onSuccess(Object o);

    @Override
    public void onSubscribe(Disposable d) {
        // Shown on subscription. After subscribing, Rx calls either onError or onComplete, and
        // both of them dismiss it.
        if (loadingView != null) {
            loadingView.show();
        }
    }

    @Override
    public void onNext(Object o) {
        // Does not dismiss the loading view. That waits for the terminal event.
        onSuccess(o);
    }

    @Override
    public void onError(Throwable e) {
        if (loadingView != null) {
            loadingView.dismiss();
        }
        // Only HttpStatusException messages are shown as they are. Every other error shows the
        // generic network message.
        String message = e instanceof HttpStatusException ? e.getMessage() : "网络异常,请检查网络";
        ToastUtils.showShortToast(App.appContext, message);
    }

    @Override
    public void onComplete() {
        if (loadingView != null) {
            loadingView.dismiss();
        }
    }
}
