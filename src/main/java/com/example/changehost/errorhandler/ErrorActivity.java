/*
 * Screen that shows a page in a WebView, with pull-to-refresh and a hidden text view. onCreate
 * binds the three views and fails on the first one it cannot find. It then subscribes to the
 * config stream twice: first mapped and handed, with the intent's error text, to an ActionHandler,
 * then delivered on the main thread to a DispatchLambda. Cookies, including third-party cookies
 * for the WebView, are enabled between the two subscriptions. Back presses walk the WebView
 * history before leaving the screen.
 */
package com.example.changehost.errorhandler;

import app.activity.ViewModelFactory;
import app.bootstrap.DispatchLambda;
import databinding.ErrorActivityBinding;
import app.device.DeviceLog;
import app.errorhandler.CookieManagerProvider;
import app.errorhandler.PageWebViewClient;
import functions.MapFunction;
import modules.ActionHandler;
import app.di.modules.FunctionAdapter;
import app.changehost.worker.ConfigManager;
import app.changehost.worker.DispatchTask;

import android.content.Intent;
import android.os.Bundle;
import com.example.changehost.R;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import app.util.Injector;

public final class ErrorActivity extends AppCompatActivity {
    public static final int INITIAL_STATE = 0;
    public ErrorActivityBinding binding;
    /**
     * Resolved on the first getValue; onCreate reads it twice and gets the same instance both
     * times.
     */
    public final Lazy cookieManager = LazyKt.lazy(CookieManagerProvider.INSTANCE);
    public final String mobileClientName = "MobileAppClient";
    public final String affClientName = "AffAppClient";
    public final Lazy configManager = Injector.lazyInstance(ConfigManager.class);
    /**
     * NONE skips locking, so this must only be read from one thread, such as the main thread.
     */
    public final Lazy eventsViewModel = LazyKt.lazy(LazyThreadSafetyMode.NONE, new ViewModelFactory(this, 2));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent; setContentView attaches the root later.
        View root = getLayoutInflater().inflate(R.layout.error_activity, null, false);
        // missingId always holds the id of the view being looked up next, so if textView is absent
        // the final exception names R.id.textView.
        int missingId = R.id.swipeRefreshLayout;
        SwipeRefreshLayout swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        if (swipeRefreshLayout != null) {
            missingId = R.id.textView;
            TextView textView = root.findViewById(R.id.textView);
            if (textView != null) {
                missingId = R.id.webView;
                WebView webView = root.findViewById(R.id.webView);
                if (webView != null) {
                    // The cast requires the layout's root view to be a ConstraintLayout.
                    ConstraintLayout rootLayout = (ConstraintLayout) root;
                    this.binding = new ErrorActivityBinding(rootLayout, swipeRefreshLayout, textView, webView);
                    setContentView(rootLayout);
                    ErrorActivityBinding errorActivityBinding1 = this.binding;
                    TextView textView0 = errorActivityBinding1 == null ? null : errorActivityBinding1.textView;
                    if (textView0 != null) {
                        // The text view starts hidden.
                        textView0.setVisibility(View.GONE);
                    }
                    DeviceLog.INSTANCE.logDebug(this, "ErrorActivity start...");
                    Intent intent = this.getIntent();
                    Bundle extras = intent == null ? null : intent.getExtras();
                    // The extra may be absent; a null errorText is passed on to the handler unchanged.
                    String errorText = extras == null ? null : extras.getString("error_bundle_key");
                    // subscribeOn only sets where the subscription starts; unlike the later
                    // observeOn, it does not move delivery of items produced on other threads.
                    Observable observable = ((ConfigManager) this.configManager.getValue()).observeConfig().subscribeOn(AndroidSchedulers.mainThread());
                    MapFunction mapper = new MapFunction(22);
                    // The error text is captured once here and reaches the handler with each
                    // mapped config.
                    FunctionAdapter onConfig = new FunctionAdapter(new ActionHandler(this, 1, errorText), 6);
                    // ERROR_CONSUMER forwards stream errors to RxJavaPlugins.onError instead of
                    // handling them here.
                    Consumer<Throwable> onError = Functions.ERROR_CONSUMER;
                    LambdaObserver observer = new LambdaObserver(onConfig, onError, Functions.EMPTY_ACTION, Functions.emptyConsumer());
                    // A failing subscription is reported to the global error handler and surfaces as an NPE
                    try {
                        observable.map(mapper).subscribe(observer);
                    } catch (NullPointerException npe) {
                        throw npe;
                    } catch (Throwable t) {
                        // Fatal errors such as VirtualMachineError are rethrown before they reach
                        // the plugin handler.
                        Exceptions.throwIfFatal(t);
                        RxJavaPlugins.onError(t);
                        NullPointerException wrapped = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
                        wrapped.initCause(t);
                        throw wrapped;
                    }
                    ((CookieManager) this.cookieManager.getValue()).setAcceptCookie(true);
                    ((CookieManager) this.cookieManager.getValue()).setAcceptThirdPartyCookies(this.binding == null ? null : this.binding.webView, true);
                    // Pulling to refresh runs a DispatchTask that holds this activity.
                    ErrorActivityBinding errorActivityBinding2 = this.binding;
                    if (errorActivityBinding2 != null && errorActivityBinding2.swipeRefreshLayout != null) {
                        errorActivityBinding2.swipeRefreshLayout.setOnRefreshListener(new DispatchTask(13, this));
                    }
                    ErrorActivityBinding errorActivityBinding3 = this.binding;
                    WebView webView0 = errorActivityBinding3 == null ? null : errorActivityBinding3.webView;
                    if (webView0 != null) {
                        webView0.setWebChromeClient(new WebChromeClient());
                    }
                    ErrorActivityBinding errorActivityBinding4 = this.binding;
                    WebView webView1 = errorActivityBinding4 == null ? null : errorActivityBinding4.webView;
                    if (webView1 != null) {
                        // PageWebViewClient receives this activity and takes the WebView's page
                        // loading callbacks.
                        webView1.setWebViewClient(new PageWebViewClient(this, 0));
                    }
                    // observeOn, unlike the first subscription, delivers every config to
                    // DispatchLambda on the main thread.
                    Observable observable1 = ((ConfigManager) this.configManager.getValue()).observeConfig().observeOn(AndroidSchedulers.mainThread());
                    FunctionAdapter onSettings = new FunctionAdapter(new DispatchLambda(5, this), 5);
                    // Only onNext is handled here; errors take the same route as in the first
                    // subscription.
                    observable1.subscribe(new LambdaObserver(onSettings, onError, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
                    return;
                }
            }
        }
        // Reached only when one of the lookups above returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onBackPressed() {
        ErrorActivityBinding errorActivityBinding0 = this.binding;
        WebView webView0 = errorActivityBinding0 == null ? null : errorActivityBinding0.webView;
        // Back moves through the page history while there is any, and only then leaves the
        // activity.
        if (webView0 != null && webView0.canGoBack()) {
            ErrorActivityBinding errorActivityBinding1 = this.binding;
            WebView webView1 = errorActivityBinding1 == null ? null : errorActivityBinding1.webView;
            if (webView1 != null) {
                webView1.goBack();
            }
            return;
        }
        super.onBackPressed();
    }
}
