/*
 * Runs one of five setup jobs for MainActivity, chosen by the integer passed in, and returns that
 * job's result as Any?. Type 0 builds a network monitor, and type 1 either starts an update check
 * or continues the launch. Type 2 is the main launch: it restores intent data saved in
 * preferences, configures the FunnelProcessor, TrackingManager and YsStore singletons, then starts
 * the launcher or opens a URL. Type 3 registers a permission-request launcher, and any other type
 * returns the content root view. Types 1 and 2 return Unit, so callers must cast the result
 * according to the type they asked for.
 */
package app.activity

import androidx.activity.result.contract.ActivityResultContracts
import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.changehost.worker.DispatchTask
import com.example.changehost.activity.MainActivity
import com.example.changehost.internal.core.data.AppConfiguration
import com.example.changehost.internal.funnel.actions.EActionType
import com.example.changehost.internal.funnel.actions.FunnelAction
import app.di.modules.FunctionAdapter
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import app.dispatch.TaskDispatcher
import events.EventRequest
import funnel.FunnelProcessor
import funnel.FunnelStore
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import app.config.ProviderLauncher
import app.device.DeviceLog
import network.NetworkCallbackMonitor
import network.NetworkReceiverMonitor
import projects.Project
import projects.YsProject
import storage.LocalStorage
import tasks.ContextCallable
import tracking.EventConsumer
import tracking.TrackingManager
import com.example.changehost.push.MyFirebaseMessagingService
import tracking.TrackingStep
import app.storage.YsStore
import app.util.AppHelpers

/**
 * Implements () -> Any? so one class can be handed out as a deferred initializer for several
 * unrelated jobs. Any type that is not 0 to 3 falls through to the content-view branch.
 */
class ActivityInitializer(private val activity: MainActivity, private val type: Int) :
    () -> Any? {
    override fun invoke(): Any? {
        return when (type) {
            0 -> {
                val manager =
                    activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // On API 24 (N) and above the callback-based monitor is used; on older versions a
                // receiver-based monitor is built with the activity as its context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) NetworkCallbackMonitor(manager) else NetworkReceiverMonitor(
                    activity,
                    manager
                )
            }

            1 -> {
                val model = activity.getMainViewModel()
                // The configuration LiveData may hold no value yet, so a null config gives an
                // empty domain list and a null token to buildParams.
                val config = model.configuration.value as AppConfiguration?
                val domain = config?.domains ?: emptyList()
                val params = MainActivity.buildParams(config?.token, config)
                // The update check runs only for installs not from the Play Store whose config has
                // no link, either null or empty; every other case continues straight to the
                // launch.
                if (AppHelpers.isNotFromPlayStore(activity) &&
                    (config?.link.isNullOrEmpty())
                ) {
                    activity.updateChecker.checkForUpdate(activity, domain, params)
                } else {
                    activity.continueLaunch()
                }
                // Returns Unit explicitly so the when branch has a value for the Any? result.
                Unit
            }

            2 -> {
                val viewModel = activity.getMainViewModel()
                val config = viewModel.configuration.value as AppConfiguration?
                val gsonBuilder = GsonBuilder().disableHtmlEscaping()
                val updatedConfig = gsonBuilder.create().toJson(config)
                // Sets a fixed package name extra on the activity's intent before the navigator is
                // built.
                activity.intent.putExtra("APP_PACKAGE_NAME", "com.example.targetapp")
                val navigationProvider = viewModel.navigationData
                // The navigator receives the configuration as a JSON string, not as the object
                // itself.
                activity.navigator = ProviderLauncher(activity, updatedConfig, navigationProvider)
                // Observer type 1 forwards each non-null URL event to TrackingManager.urlSubject
                // while a navigator is set.
                viewModel.urlEvents.observe(activity, ActivityObserver(activity, 1))
                val intent = activity.intent
                val preferences = activity.getPreferences(Context.MODE_PRIVATE)
                // Retrieve extra intent data
                if (preferences.contains("extra_intent_data")) {
                    // Saved extras are applied only if the intent already carries extras. The
                    // preference key is removed in both cases, so with no extras the saved data is
                    // dropped.
                    val extras = intent.extras
                    extras?.apply {
                        val bundle = Bundle()
                        val mapType = object : TypeToken<MutableMap<String, String>>() {}.type
                        // A null result from Gson fails the !! check and, like malformed JSON,
                        // lands in the catch, which leaves an empty map and adds nothing.
                        val dataMap: MutableMap<String, String> = try {
                            Gson().fromJson<MutableMap<String, String>>(
                                preferences.getString("extra_intent_data", ""),
                                mapType
                            )!!
                        } catch (e: Exception) {
                            DeviceLog.logDebug(preferences, "getExtrasFromShared exception $e")
                            mutableMapOf()
                        }
                        dataMap.forEach { (key, value) ->
                            bundle.putString(key, value)
                        }
                        // putExtras merges the restored strings into the existing extras; a key
                        // that already exists is overwritten by the saved value.
                        intent.putExtras(bundle)
                    }
                    preferences?.edit()?.apply {
                        remove("extra_intent_data")
                        apply()
                    }
                }
                // Retrieve URI data
                if (preferences.contains("uri_intent_data")) {
                    // The key is removed only on the success path, so an exception before the edit
                    // leaves the saved URI in place.
                    try {
                        val dataUri = preferences.getString("uri_intent_data", null)
                        val uri = dataUri?.let {
                            Uri.parse(it)
                        }
                        if (uri != null) {
                            intent.setData(uri)
                        }
                        preferences.edit()?.apply {
                            remove("uri_intent_data")
                            apply()
                        }
                    } catch (e: Exception) {
                        DeviceLog.logDebug(intent, "getIntentParameters exception $e")
                    }
                }

                // This is the same Intent object read earlier, already changed in place; passing
                // it to setIntent makes it the activity's current intent again.
                activity.intent = intent

                // With no "url" extra the full launch below runs. With a URL, the navigator just
                // opens it, and the funnel and tracking setup is skipped.
                val url = MainActivity.getExtraString(intent, "url")
                if (url.isEmpty()) {
                    val launcher = activity.navigator
                    if (launcher != null) {
                        val json = launcher.configJson
                        val launcherActivity = launcher.activity
                        DeviceLog.logDebug(launcherActivity, "EntryPoint::class $json")
                        // Turns the navigator's JSON back into an AppConfiguration through the
                        // custom type adapter supplied by AppConfiguration.getAdapter.
                        val configuration: AppConfiguration = GsonBuilder()
                            .registerTypeAdapter(
                                AppConfiguration::class.java,
                                AppConfiguration.getAdapter(launcherActivity)
                            )
                            .create()
                            .fromJson(json, AppConfiguration::class.java)
                        // YsStore gets its own preferences file here, before YsStore.getId() is
                        // read in the later steps.
                        if (configuration.logic == "YS") {
                            YsStore.preferences =
                                launcherActivity.getSharedPreferences("ys_store_key", Context.MODE_PRIVATE)
                        }
                        if (configuration.logic == "WP") {
                            // "WP" logic only locks the FunnelProcessor and skips its
                            // configuration and timer, but the actions below are still queued.
                            DeviceLog.logDebug(FunnelProcessor, "FunnelProcessor funnel is lock wp project type")
                            FunnelProcessor.isLocked = true
                        } else {
                            FunnelProcessor.isYsLogic = configuration.logic == "YS"
                            FunnelProcessor.configuration = configuration
                            FunnelProcessor.localStorage = LocalStorage(launcherActivity)
                            FunnelProcessor.pushStatusCheck = FunnelStore(launcherActivity, 0)
                            FunnelProcessor.networkCheck = FunnelStore(launcherActivity, 1)
                            // Disposes a timer left running by an earlier run, so repeated
                            // launches do not stack five-minute subscriptions.
                            if (FunnelProcessor.disposable?.isDisposed == false) {
                                FunnelProcessor.disposable?.dispose()
                            }
                            if (FunnelProcessor.isYsLogic) {
                                // The project is matched by token. With no match, projectId is not
                                // assigned, and in the other branch projectCode is not assigned
                                // either, so both keep any earlier values.
                                val project = YsProject.values().firstOrNull { it.token == configuration.token }
                                if (project != null) {
                                    FunnelProcessor.projectId = project.id
                                }
                                FunnelProcessor.ysId = YsStore.getId()
                            } else {
                                val project = Project.values().firstOrNull { it.token == configuration.token }
                                if (project != null) {
                                    FunnelProcessor.projectId = project.id
                                    FunnelProcessor.projectCode = project.code
                                }
                            }
                            // Runs the funnel task every 5 minutes
                            FunnelProcessor.disposable = Observable.interval(5L, 5L, TimeUnit.MINUTES)
                                .subscribeOn(Schedulers.io())
                                .subscribe(EventConsumer(6))
                        }
                        // Queues the actions in a fixed order: INSTALL_APP, FIRST_OPEN and
                        // PUSH_STATUS now, and RESUME_APP only after the tracking setup.
                        FunnelProcessor.addAction(FunnelAction(EActionType.INSTALL_APP))
                        FunnelProcessor.addAction(FunnelAction(EActionType.FIRST_OPEN))
                        FunnelProcessor.addAction(FunnelAction(EActionType.PUSH_STATUS))
                        // The tracking pipeline is built only for "YS" logic with a token matching
                        // a YsProject and a stored id that is not null.
                        if (configuration.logic == "YS") {
                            val project = YsProject.values().firstOrNull { it.token == configuration.token }
                            if (project != null) {
                                val ysId = YsStore.getId()
                                if (ysId != null) {
                                    // Drops the previous tracking subscription before building a
                                    // new one, so only one pipeline consumes the subjects.
                                    TrackingManager.disposable?.dispose()
                                    // A new push token goes to the tracking as its data.
                                    MyFirebaseMessagingService.tokenCallback = TrackingManager.dataSubject::onNext
                                    // hide() exposes the subjects as plain Observables, so the
                                    // stream cannot call onNext on them.
                                    val urlSource = TrackingManager.urlSubject.hide()
                                    val dataSource = TrackingManager.dataSubject.hide()
                                    // Any exception thrown by the Play services check counts as
                                    // unavailable rather than failing the launch.
                                    val servicesAvailable = try {
                                        GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(
                                            launcherActivity,
                                            GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE
                                        ) == ConnectionResult.SUCCESS
                                    } catch (e: Exception) {
                                        false
                                    }
                                    // combineLatest emits nothing until every source has emitted
                                    // once. Without Play services, a single constant value stands
                                    // in so the URL and data streams are not held back.
                                    val idSource = if (servicesAvailable) {
                                        Observable.fromCallable(ContextCallable(2, launcherActivity))
                                            .subscribeOn(Schedulers.io())
                                    } else {
                                        Observable.just("")
                                    }
                                    // Emits a combined value once the URL, data and id sources
                                    // have all produced a value, and again on each later URL or
                                    // data item. Each value then passes through two asynchronous
                                    // stages. An error reaching the second handler ends the
                                    // subscription, so no further events are tracked until this
                                    // setup runs again.
                                    TrackingManager.disposable = Observable.combineLatest(
                                        urlSource,
                                        dataSource,
                                        idSource,
                                        TaskDispatcher(7)
                                    )
                                        .observeOn(Schedulers.io())
                                        .flatMap { FunctionAdapter(EventRequest(project, configuration, ysId, 1), 3).apply(it) as ObservableSource<Any> }
                                        .flatMap { FunctionAdapter(TrackingStep(project, configuration), 5).apply(it) as ObservableSource<Any> }
                                        .subscribe(TaskDispatcher(28), TaskDispatcher(29))
                                }
                            }
                        }
                        FunnelProcessor.addAction(FunnelAction(EActionType.RESUME_APP))
                        // Starts the launcher with the configuration parsed from its own JSON.
                        launcher.start(launcherActivity, configuration)
                    }
                } else {
                    // With no navigator set, the URL is ignored.
                    activity.navigator?.open(url)
                }
                Unit
            }

            // Returns the ActivityResultLauncher. AndroidX allows this registration only before
            // the activity reaches STARTED, so this type must be invoked early in the lifecycle.
            3 -> activity.registerForActivityResult(ActivityResultContracts.RequestPermission(), DispatchTask(8, activity))

            else -> {
                // Returns the ViewGroup behind android.R.id.content, the root that holds the
                // activity's own layout.
                val decorView = activity.window.decorView
                decorView.findViewById<View>(android.R.id.content) as ViewGroup
            }
        }
    }
}
