package com.example.changehost.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import app.activity.ActivityInitializer
import app.activity.ActivityObserver
import app.activity.ApkUpdateObserver
import app.activity.DefaultFactory
import app.activity.ViewModelFactory
import app.config.ProviderLauncher
import app.config.WebViewActions
import app.device.DeviceLog
import app.notify.UpdateFinishedListener
import com.example.changehost.internal.core.data.AppConfiguration
import com.example.changehost.internal.funnel.actions.EActionType
import com.example.changehost.internal.funnel.actions.FunnelAction
import funnel.FunnelProcessor
import domains.DomainViewModel
import network.NetworkState
import network.NetworkViewModel
import update.UpdateChecker

/**
 * Shows the loading screen, watches the network, reads the bundled config, checks for an update and
 * then hands over to [ProviderLauncher] ([navigator]).
 */
class MainActivity : AppCompatActivity() {
    var navigator: ProviderLauncher? = null

    private val networkViewModel = lazy(LazyThreadSafetyMode.NONE, ViewModelFactory(this, 0))
    private val mainViewModel = lazy(LazyThreadSafetyMode.NONE, ViewModelFactory(this, 1))
    private val permissionLauncher = lazy(LazyThreadSafetyMode.NONE, ActivityInitializer(this, 3))
    private val contentView = lazy(LazyThreadSafetyMode.NONE, ActivityInitializer(this, 4))
    private val loadingFragment = lazy(LazyThreadSafetyMode.NONE, DefaultFactory)

    /** The second update check, with the config's token and domains; launch goes on after it. */
    val updateChecker by lazy {
        val config = getMainViewModel().configuration.value as AppConfiguration?
        UpdateChecker(config?.token.orEmpty(), UpdateFinishedListener(11, ::continueLaunch))
    }

    fun getMainViewModel(): DomainViewModel = mainViewModel.value as DomainViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("UNCHECKED_CAST")
        val launcher = permissionLauncher.value as ActivityResultLauncher<String>
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        val model = getMainViewModel()
        if (model.configuration.value == null) {
            // getAssetConfig keeps the provider it creates, so it gets the application, not this activity.
            model.configuration.value = AppConfiguration.getAssetConfig(applicationContext)
        }
        model.navigationData.observe(this) { DeviceLog.error("Launch failed: $it", this) }
        val network = networkViewModel.value as NetworkViewModel
        @Suppress("UNCHECKED_CAST")
        val monitor = network.monitor ?: (ActivityInitializer(this, 0).invoke() as LiveData<NetworkState>)
            .also { network.monitor = it }
        monitor.observe(this, ActivityObserver(this, 0))
    }

    /** No network: the loading screen stays. */
    fun showSplash() {
        if (navigator == null) showFragment(loadingFragment.value as Fragment)
    }

    /** Network: the loading screen, then the update check and the launch, once. */
    fun replaceFragment() {
        if (navigator == null) showFragment(loadingFragment.value as Fragment)
        getMainViewModel().configuration.observe(this, ApkUpdateObserver(this))
    }

    fun continueLaunch() {
        if (navigator == null) ActivityInitializer(this, 2).invoke()
    }

    private fun showFragment(fragment: Fragment) {
        if (fragment.isAdded) return
        supportFragmentManager.beginTransaction()
            .replace((contentView.value as ViewGroup).id, fragment)
            .commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        val launcher = navigator
        if (launcher?.webViewSetup == null) super.onBackPressed() else WebViewActions(launcher, 0).invoke()
    }

    override fun onPause() {
        super.onPause()
        FunnelProcessor.addAction(FunnelAction(EActionType.PAUSE_APP))
        navigator?.let { WebViewActions(it, 1).invoke() }
    }

    override fun onResume() {
        super.onResume()
        navigator?.let { WebViewActions(it, 2).invoke() }
    }

    companion object {
        /** Query parameters of the update check. */
        fun buildParams(token: String?, config: AppConfiguration?): Map<String, String> =
            mapOf(
                "app_token" to token.orEmpty(),
                "app_version" to config?.applicationVersion.orEmpty(),
                "uuid" to config?.uuid.orEmpty()
            ).filterValues { it.isNotEmpty() }

        fun getExtraString(intent: Intent?, key: String): String = intent?.extras?.getString(key).orEmpty()
    }
}
