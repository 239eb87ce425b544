/*
 * Hosts an in-app browser that checks each visited page for downloadable media, with a floating
 * download button and a step-by-step tutorial. Every navigation goes through handleNewUrl, which
 * cancels the pending request and disables the button; on pages other than the Google home page it
 * also asks a remote link service about the URL. The service's HTML is handed to a local Server
 * and run by a hidden second WebView, whose script reports back through JSInterface, and the
 * parsed result enables the button and selects a DownloadObject. WebView callbacks, click handlers
 * and network callbacks share fields such as currentUrl, guideStarted and the guide flags, and
 * reach the host activity through BrowserFragmentListener. During the tutorial the network step is
 * skipped and a bundled sample video is copied in place of a real download.
 */
package com.jalmero.vdpfilemanager.fragment

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.util.Patterns
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.EditorInfo
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.jalmero.vdpfilemanager.R
import com.jalmero.vdpfilemanager.helper.JsonParseHelper
import com.jalmero.vdpfilemanager.model.DownloadObject
import com.jalmero.vdpfilemanager.service.HTMLService
import com.jalmero.vdpfilemanager.service.Server
import com.jalmero.vdpfilemanager.ui.MonitoringEditText
import com.my.target.ads.InterstitialAd
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.MalformedURLException
import java.net.URL
import kotlinx.android.synthetic.main.fragment_browser.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

class BrowserFragment : Fragment(), Server.MobileScriptResultListener, JsonParseHelper.OnJSONParseFinishedListener,
        MonitoringEditText.PastListener {

    /**
     * Set in onAttach and cleared in onDetach, so every use is null-safe and callbacks that arrive
     * after detach do nothing.
     */
    internal var listener: BrowserFragmentListener? = null
    /**
     * URL passed through newInstance; it is loaded once in initWebView and then cleared, so a
     * later view recreation does not load it again.
     */
    private var sharedUrl: String? = null
    /**
     * Saved WebView state read from the arguments; when present, initWebView restores history
     * instead of opening the home page.
     */
    private var webViewBundle: Bundle? = null
    /**
     * Tint colours are resolved from resources on first use and cached here.
     */
    private var colorEnabled: Int? = null
    private var colorDisabled: Int? = null
    private var snakeBar: Snackbar? = null
    /**
     * Tracks whether the overlay pointing at the download button is showing; canGoBack and the
     * close button check it first.
     */
    private var buttonGuideShown = false
    private var downloadedGuideShown = false
    /**
     * True from the tutorial button click until the guide is closed; while set, getRestResponse
     * and initInterstitialAd return early and the download button runs the sample-file flow.
     */
    internal var guideStarted = false
    /**
     * URL of the last object handed to onDownloadClick; the touch listener compares it to warn
     * that the file was already downloaded.
     */
    internal var lastDownloadUrl = ""
    private var mServer: Server? = null
    private var mHtmlResponse: String? = null
    /**
     * Mirrors the button tint; the touch listener swallows taps while this is false, so the click
     * handler only sees taps on an enabled button.
     */
    internal var downloadEnabled = false
    /**
     * Pending link-service request, kept so updatePage can cancel it when the page changes.
     */
    private var call: Call<String>? = null

    /**
     * Chosen by onJSONParseFinished from the first group of parsed results and sent to the host on
     * download.
     */
    internal var downloadObject: DownloadObject? = null

    private var mInterstitialAd: InterstitialAd? = null

    /**
     * Last URL handled; loadPage and onLoadResource compare against it to skip repeated work for
     * the same page.
     */
    internal var currentUrl = ""

    private val FIREBASE_GUIDE_URL = "tutorial_url"
    /**
     * Fallback tutorial address, replaced by getGuideUrl only if the remote config fetch succeeds.
     */
    private var guideUrl = "https://guide.example/tutorial"

    companion object {
        // myTarget interstitial slot id
        private const val MY_TARGET_SLOT_ID = 0

        @JvmStatic
        fun newInstance(sharedUrl: String? = null): BrowserFragment {
            // The shared URL travels in the arguments Bundle, so it survives fragment recreation
            // and is read back in onCreate under the same key.
            val fragment = BrowserFragment()
            val bundle = Bundle()
            bundle.putString("bundle_share_youtube", sharedUrl)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            sharedUrl = it.getString("bundle_share_youtube")
            webViewBundle = it.getBundle("true")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The local Server must be running before any page triggers getRestResponse, which loads a
        // page from it.
        getServerInstance()
        return inflater.inflate(R.layout.fragment_browser, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getGuideUrl()

        // Lets the URL field report pastes through onTextPast.
        url.listener = this

        // The hidden WebView and its JavaScript bridge are set up before initWebView, because
        // restoring or loading a page can start a request whose result that WebView handles.
        initWebViewForDownloading()
        initWebView()
        clicks()

        val layoutParams = downloadedGuide.layoutParams as ConstraintLayout.LayoutParams
        // Moves the downloaded-file guide sideways by the host's position plus a fixed start
        // margin, so it lines up with whatever the host places at that position.
        layoutParams.marginStart = (listener?.position ?: 0) + resources.getDimensionPixelSize(R.dimen.start_margin)
    }

    private fun getGuideUrl() {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build()
        firebaseRemoteConfig.setConfigSettings(configSettings)
        firebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults)
        // The fetch runs asynchronously, so a tutorial started before it completes still opens the
        // default guideUrl.
        firebaseRemoteConfig.fetch().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                guideUrl = firebaseRemoteConfig.getString(FIREBASE_GUIDE_URL)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the listener; any other context fails at attach time instead of
        // silently losing events.
        if (context is BrowserFragmentListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement BrowserFragmentListener")
        }
    }

    override fun onPause() {
        super.onPause()
        if (downloadedGuideShown) hideDownloadedGuide()
        val bundle = Bundle()
        // WebView state goes to the host, not to this fragment's own saved state, so the host can
        // pass it back when it creates the fragment again.
        webView.saveState(bundle)
        listener?.saveWebViewBundle(bundle)
        snakeBar?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the shared local server started in onCreateView; it stays null if
        // getServerInstance failed.
        mServer?.stop()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        webView.settings.javaScriptEnabled = true
        webView.settings.loadsImagesAutomatically = true
        handleUrl()
        handleLoading()
        // A fresh start loads the shared URL if one was given and the Google home page otherwise;
        // a restored start keeps the restored history, and a shared URL still overrides it.
        if (webViewBundle == null) {
            if (sharedUrl != null) {
                loadPage(sharedUrl)
                sharedUrl = null
            } else
                openGoogle()
        } else {
            webView.restoreState(webViewBundle!!)
            if (sharedUrl != null) {
                loadPage(sharedUrl)
                sharedUrl = null
            }

            // After restoring, the button mode is chosen from the restored page, since no
            // navigation callback has fired yet to set it.
            if (webView.url != "https://www.google.com/") {
                setDownloadMode()
            } else {
                setGuideMode()
            }
        }
    }

    private fun clicks() {
        // An empty listener makes the dimmed guide background take taps, so they do not reach
        // views underneath.
        guideBg.setOnClickListener {
        }
        showGuide.setOnClickListener {
            guideStarted = true
            loadPage(guideUrl)
            listener?.sendEvent("true", "true", "tutorial", "step_1", "true", "0", "")
            // Two seconds after the tutorial page starts loading, the button is enabled by hand;
            // since guideStarted is set, setDownloadButtonEnabled also shows the button guide.
            Handler().postDelayed({
                activity?.runOnUiThread {
                    setDownloadButtonEnabled()
                }
            }, 2000)
        }
        closeGuide.setOnClickListener {
            // Close only acts during the tutorial and closes whichever of the two guide overlays
            // is showing.
            if (guideStarted) {
                if (buttonGuideShown) {
                    guideStarted = false
                    hideButtonGuide()
                } else {
                    guideStarted = false
                    hideDownloadedGuide()
                }
            }
        }
        home.setOnClickListener { openGoogle() }
        // With no argument, loadPage reloads currentUrl.
        refresh.setOnClickListener { loadPage() }
        download.setOnClickListener {
            if (downloadEnabled) {
                if (guideStarted) {
                    hideButtonGuide()
                    listener?.sendEvent("true", "true", "tutorial", "step_2", "true", "0", "")
                } else listener?.sendEvent("true", "true", "browser", "link_insert",
                        getHost(url.text.toString()).toString(), "5", getHost(url.text.toString()).toString())
                // The tutorial path simulates a download: after one second it copies the bundled
                // sample file, updates the badge with that file name and finishes as a normal
                // download would, which then shows the downloaded-file guide.
                if (guideStarted) {
                    downloadStarted()
                    Handler().postDelayed({
                        activity?.runOnUiThread {
                            activity?.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)?.edit()?.putBoolean("dont_open_videodownloaderpro_directory", false)?.apply()
                            copyToDownloadFolder()
                            listener?.changeBadgesCount("VDP - Private Office Documents Pro File Manager HD - Sample video to download.mp4")
                            downloadEnded()
                        }
                    }, 1000)
                } else {
                    // Disabling first means a second tap cannot send the same object twice before
                    // the next page result arrives.
                    setDownloadButtonDisabled()
                    downloadObject?.let { downloadObject ->
                        listener?.onDownloadClick(downloadObject, currentUrl)
                        lastDownloadUrl = downloadObject.url
                    }
                }
            }
        }
        download.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                // Returning false when enabled lets the click listener run; when disabled the
                // touch is consumed and only ACTION_UP is acted on.
                if (downloadEnabled)
                    return false
                else {
                    if (event.action == MotionEvent.ACTION_UP) {
                        // Any URL containing the text youtu opens an explanatory dialog instead of
                        // doing nothing.
                        if (url.text.toString().contains("youtu")) {
                            val fragmentManager = fragmentManager
                            if (fragmentManager != null) {
                                val dialog = NoYoutubeDialogFragment()
                                dialog.show(fragmentManager, "dialog_fragment_tag_no_youtube")
                            }
                        }
                        // Tapping the disabled button after a download of the same object tells
                        // the user it is already downloaded.
                        downloadObject?.let { downloadObject ->
                            if (downloadObject.url == lastDownloadUrl) fileIsDownloaded()
                        }
                    }
                    return true
                }
            }
        })
        url.setOnEditorActionListener { v, actionId, event ->
            if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                url.clearFocus()
                loadPage(v.text.toString())
            }
            return@setOnEditorActionListener false
        }
    }

    private fun openGoogle() {
        loadPage("https://www.google.com/")
    }

    fun loadPage(newUrl: String? = null) {
        //in case user typed in the url a word for searching
        newUrl?.let { returnUrl ->
            var url = returnUrl

            if (!returnUrl.startsWith("http://") && !returnUrl.startsWith("https://")) {
                url =
                if (Patterns.WEB_URL.matcher(returnUrl).matches()) {
                    ("http://" + returnUrl)
                }
                else {
                    listener?.sendEvent("true", "true", "browser", "link_insert_error",
                            getHost(returnUrl).toString(), "5", getHost(returnUrl).toString())
                    ("https://www.google.com//search?q=$returnUrl")
                }
            }

            // Asking for the page already shown does nothing, so typing the current URL again does
            // not reload it.
            if (currentUrl == url) return
            currentUrl = url

            // Returning home resets the UI to tutorial mode and empties the address field instead
            // of showing the home URL.
            if (currentUrl == "https://www.google.com/") {
                setGuideMode()
                updatePage()
                this.url.setText("")
            }
        }
        // Reached with a null argument too, in which case the current page is handled and loaded
        // again.
        handleNewUrl(currentUrl)
        webView.loadUrl(currentUrl)
    }

    private fun handleUrl() {
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                handleNewUrl(url)
                // Returning false lets the WebView load the link itself; the override only records
                // it.
                return false
            }

            @TargetApi(24)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val newUrl = request.url.toString()
                handleNewUrl(newUrl)
                return false
            }

            // Each resource load checks the page's current URL and only a changed URL is handled,
            // so in-page URL changes are caught without one request per resource.
            override fun onLoadResource(view: WebView?, url: String?) {
                view?.url?.let { newUrl ->
                    if (currentUrl == newUrl) return
                    handleNewUrl(newUrl)
                }
                super.onLoadResource(view, url)
            }
        }
    }

    private fun handleNewUrl(newUrl: String) {
        // Cancelling the previous request first stops a late answer for the old page from enabling
        // the button on the new one.
        updatePage()
        currentUrl = newUrl

        // Any page other than the Google home page is sent to the link service and shown in the
        // address field; the home page shows the tutorial button instead.
        if (currentUrl != "https://www.google.com/") {
            getRestResponse(currentUrl)

            this.url?.setText(currentUrl)
            setDownloadMode()
        } else {
            setGuideMode()
        }
    }

    private fun setDownloadMode() {
        // Swaps the tutorial button for the download button; the second check also brings the
        // download button back if both ended up hidden.
        if (showGuide?.visibility == View.VISIBLE) {
            showGuide?.visibility = View.GONE
            download?.show()
        }
        if (showGuide?.visibility == View.GONE && download?.visibility == View.GONE)
            download?.show()
    }

    private fun setGuideMode() {
        // Only the change from hidden to visible starts the shine loop, so repeated calls do not
        // start extra loops.
        if (showGuide?.visibility == View.GONE) {
            showGuide?.visibility = View.VISIBLE
            download?.hide()
            Handler().postDelayed({ shineAnimation() }, 1000)
        }
    }

    private fun updatePage() {
        call?.cancel()
        setDownloadButtonDisabled()
        snakeBar?.dismiss()
    }

    /**
     * Returns true only when neither a guide overlay nor WebView history can use the back press;
     * otherwise it handles the press and returns false.
     */
    fun canGoBack(): Boolean {
        if (buttonGuideShown) {
            hideButtonGuide()
            return false
        }

        if (downloadedGuideShown) {
            hideDownloadedGuide()
            return false
        }
        updatePage()
        return if (webView.canGoBack()) {
            webView.goBack()
            val backNavList = webView.copyBackForwardList()
            // goBack does not give the new URL at once, so the current history item is read to
            // update currentUrl and the address field.
            currentUrl = backNavList?.currentItem?.url ?: ""
            // A single-entry history or the home page clears the address field; any other page is
            // sent to the link service again.
            if (backNavList?.size == 1 || currentUrl == "https://www.google.com/") {
                url?.setText("")
            } else {
                getRestResponse(currentUrl)
                url?.setText(currentUrl)
            }
            false
        } else true
    }

    fun downloadStarted() {
        // The interstitial is loaded half a second after the download starts; initInterstitialAd
        // does nothing during the tutorial.
        Handler().postDelayed({ initInterstitialAd() }, 500)
        // Kept in snakeBar so downloadEnded, updatePage and onPause can dismiss this indefinite
        // message.
        snakeBar = createSnackBar(R.string.download_in_progress, Snackbar.LENGTH_INDEFINITE)
        snakeBar?.show()
    }

    private fun fileIsDownloaded() {
        createSnackBar(R.string.already_uploaded_this_video, Snackbar.LENGTH_SHORT).show()
    }

    fun downloadEnded() {
        snakeBar?.dismiss()
        createSnackBar(R.string.download_complete, Snackbar.LENGTH_SHORT).show()
        // During the tutorial, finishing a download moves to the downloaded-file guide instead of
        // logging a real download.
        if (guideStarted) {
            showDownloadedGuide()
        } else listener?.sendEvent("true", "true", "browser", "download_finished",
                getHost(url.text.toString()).toString(), "5", getHost(url.text.toString()).toString())
    }

    private fun createSnackBar(@StringRes text: Int, duration: Int): Snackbar {
        val snackbar = Snackbar.make(webView, text, duration)
        val snackLayoutParams = (snackbar.view.layoutParams as FrameLayout.LayoutParams).apply {
            // Raises the snackbar's bottom margin by the bottom sheet height so it sits above that
            // sheet.
            setMargins(leftMargin, topMargin, rightMargin, resources.getDimensionPixelOffset(R.dimen.bottom_sheet_height))
        }
        snackbar.view.layoutParams = snackLayoutParams
        return snackbar
    }

    private fun handleLoading() {
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                progressBar?.apply {
                    // The bar is shown on any progress and hidden again at 100, so each page load
                    // shows it once.
                    if (visibility == View.GONE)
                        visibility = View.VISIBLE
                    progress = newProgress
                    if (newProgress == 100)
                        visibility = View.GONE
                }
            }
        }
    }

    internal fun shineAnimation() {
        if (buttonBg != null) {
            // Moves the shine from its start across the full button width plus its own width, so
            // it leaves the button completely.
            val translateAnimation = TranslateAnimation(0f, buttonBg.width + shine.width.toFloat(), 0f, 0f)
            translateAnimation.apply {
                duration = 1000
                fillAfter = false
                interpolator = AccelerateDecelerateInterpolator()
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        // Repeats every three seconds plus the one-second animation, but only
                        // while the tutorial button is still visible, which ends the loop once
                        // download mode takes over.
                        if (showGuide.visibility == View.VISIBLE) {
                            Handler().postDelayed({ shineAnimation() }, 3000)
                        }
                    }

                    override fun onAnimationStart(animation: Animation?) {
                    }
                })
            }
            shine.startAnimation(translateAnimation)
        }
    }

    internal fun setDownloadButtonEnabled() {
        // In the tutorial this is the point where the button guide appears.
        if (guideStarted) showButtonGuide()
        downloadEnabled = true
        context?.let { context ->
            if (colorEnabled == null)
                colorEnabled = ContextCompat.getColor(context, R.color.floating_enabled)
            download.backgroundTintList = ColorStateList.valueOf(colorEnabled!!)
        }
        // A short pulse marks each change to the enabled state.
        pulseDownloadButton()
    }

    internal fun setDownloadButtonDisabled() {
        downloadEnabled = false
        context?.let { context ->
            if (colorDisabled == null)
                colorDisabled = ContextCompat.getColor(context, R.color.floating_disabled)
            download.backgroundTintList = ColorStateList.valueOf(colorDisabled!!)
        }
    }

    private fun showButtonGuide() {
        buttonGuideShown = true

        showGuideBg(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                buttonGuide.visibility = View.VISIBLE
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })

        // The host is told as well, so it can show its own part of the dimmed overlay.
        listener?.showGuideBg()
    }

    private fun showGuideBg(listener: Animation.AnimationListener) {
        val anim = AlphaAnimation(0.0f, 1.0f)
        anim.duration = 1000
        anim.setAnimationListener(listener)
        guideBg.startAnimation(anim)
        // Made visible at once so the fade-in is seen; the button guide itself appears only when
        // the fade ends.
        guideBg.visibility = View.VISIBLE
    }

    internal fun hideButtonGuide() {
        buttonGuideShown = false

        // The guide hides at once, while its background fades out and is set to GONE when the fade
        // ends.
        buttonGuide.visibility = View.GONE

        hideGuideBg(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                guideBg.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
        listener?.hideGuideBg()
    }

    private fun hideGuideBg(listener: Animation.AnimationListener) {
        val anim = AlphaAnimation(1.0f, 0.0f)
        anim.duration = 1000
        anim.setAnimationListener(listener)
        guideBg.startAnimation(anim)
        // Kept visible during the fade-out; the listener passed in hides it afterwards.
        guideBg.visibility = View.VISIBLE
    }

    private fun showDownloadedGuide() {
        listener?.sendEvent("true", "true", "tutorial", "step_3", "true", "0", "")
        showGuideBg(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                downloadedGuide.visibility = View.VISIBLE
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
        // Set right away, not after the fade, so onPause or a back press in the meantime still
        // closes this guide.
        downloadedGuideShown = true

        listener?.showGuideDownloaded()
    }

    private fun hideDownloadedGuide() {
        downloadedGuideShown = false
        // Closing this last guide also ends the tutorial.
        guideStarted = false

        downloadedGuide.visibility = View.GONE

        hideGuideBg(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                guideBg.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
        listener?.hideGuideDownloaded()
    }

    private fun pulseDownloadButton() {
        YoYo.with(Techniques.Pulse)
                .duration(500)
                .repeat(1)
                .playOn(download)
    }

    interface BrowserFragmentListener {
        val position: Int
        /**
         * The second argument is the page URL, even though the parameter is called host.
         */
        fun onDownloadClick(downloadObject: DownloadObject, host: String)
        fun changeBadgesCount(fileName: String)
        fun showGuideBg()
        fun hideGuideBg()
        fun showGuideDownloaded()
        fun hideGuideDownloaded()
        fun sendEvent(value: String, parameter: String, category: String, action: String, label: String, dimen: String, dimenValue: String)
        fun writeLogs(logs: String?)
        fun saveWebViewBundle(bundle: Bundle)
    }

    override fun onTextPast(text: String?) {
        // Logs each paste into the address field together with the host of its current text.
        listener?.sendEvent("true", "true", "browser", "copy_paste", "${getHost(url.text.toString())}", "5", "${getHost(url.text.toString())}")
    }

    internal fun getHost(url: String): String? {
        if (Patterns.WEB_URL.matcher(url).matches()) {
            if (url.contains("://")) {
                val cuttedUrl = url.split("//")
                return if (cuttedUrl.isNotEmpty() && cuttedUrl.size > 1)
                        getHost(cuttedUrl[1])
                else null
            } else if (url.contains("/")) {
                return url.split("/")[0]
            } else {
                return url
            }
        } else {
            return null
        }
    }

    private fun getRestResponse(mSfUrl: String) {
        // The tutorial page is never sent to the link service.
        if (guideStarted) return
        // Resets the Server's script flag before a new request; getInfo sets it back to true when
        // the script reports.
        mServer?.setMobileScriptResult(false)
        val retrofit: Retrofit

        // Both branches read the base URL from the same system property; only the default differs,
        // with one for Facebook URLs and one for all others.
        if (mSfUrl.contains("facebook"))
            retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("vdp.link_service_url", "https://ds12.savefrom.net/"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
        else
            retrofit = Retrofit.Builder()
                    .baseUrl(System.getProperty("vdp.link_service_url", "https://en.savefrom.net/"))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build()
        val service = retrofit.create(HTMLService::class.java)
        // The first m.vk in the URL becomes vk, and checkUrlPrefix adds a scheme if one is
        // missing, before the URL is sent as a query.
        call = service.getHtml(checkUrlPrefix(mSfUrl.replaceFirst("m.vk", "vk")), "", 1, "en", "savefrom-android")
        call?.enqueue(object : Callback<String> {

            // A call cancelled by the next page is no error.
            override fun onFailure(call: Call<String>, t: Throwable) { if (!call.isCanceled) errorEvent() }

            override fun onResponse(call: Call<String>, response: Response<String>) {
                // The host gets the raw body for logging even if the activity is gone.
                listener?.writeLogs(response.body())
                activity?.let {
                    mHtmlResponse = response.body()
                    // A body with the unsupported-site message stops here with a toast, so the
                    // hidden WebView does not run the script.
                    if (mHtmlResponse != null && mHtmlResponse!!.contains("VideoDownloaderPro does not support downloading from this website")) {
                        Toast.makeText(activity, resources.getString(R.string.savefrom_does_not_support), Toast.LENGTH_SHORT).show()
                        return
                    }
                    // The Server gets the HTML and this fragment as its result listener, then the
                    // hidden WebView loads the script page from that local server, which reports
                    // back through JSInterface.
                    mServer?.setSfResponse(response.body())
                    mServer?.setInterface(this@BrowserFragment)
                    webViewForDownloading?.loadUrl("http://localhost:8080/android_asset/mobile_script.html")
                }
            }
        })
    }

    private fun errorEvent() {
        listener?.sendEvent("true", "true", "browser", "link-proceed-error",
                "${url.text}", "5", "${url.text}")
    }

    /**
     * Exposed to pages in the hidden WebView under the name android; the script page calls getInfo
     * with its result.
     */
    inner class JSInterface {
        @JavascriptInterface
        fun getInfo(data: String) {
            mServer?.setMobileScriptResult(true)
            // Either failure message from the script logs an error and leaves the button disabled,
            // as it was since handleNewUrl.
            if (data.contains("VideoDownloaderPro does not support downloading from this website")
                    || data.contains("The download link not found")) {
                errorEvent()
                return
            } else
                Handler().post {
                    // A new parser is made for each result; it reports to onJSONParseFinished,
                    // which moves to the UI thread itself.
                    val jsonParseHelper = JsonParseHelper(this@BrowserFragment)
                    jsonParseHelper.parseJSON(data, getUrlHost(currentUrl))
                }
        }
    }

    private fun checkUrlPrefix(url: String): String {
        var mSfUrl = url
        if (mSfUrl.length > 7) {
            val httpPrefix = mSfUrl.substring(0, 7)
            val httpsPrefix = mSfUrl.substring(0, 8)
            if (httpPrefix != "http://" && httpsPrefix != "https://") {
                mSfUrl = "http://$mSfUrl"
            }
        } else mSfUrl = "http://$url"
        return mSfUrl
    }

    private fun getServerInstance() {
        // A failure to get or start the server is only logged, leaving downloads unable to go
        // through the script step; every use of mServer is null-safe.
        try {
            mServer = Server.getServer()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            mServer?.start()
        } catch (e: IOException) {
            Log.d("test_log", e.toString())
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebViewForDownloading() {
        webViewForDownloading.settings.javaScriptEnabled = true
        val appFlags = context?.applicationInfo?.flags ?: 0
        // WebView content debugging follows the app's debuggable flag, so it is on only for
        // debuggable builds.
        WebView.setWebContentsDebuggingEnabled((appFlags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        webViewForDownloading.addJavascriptInterface(JSInterface(), "android")
        webViewForDownloading.webChromeClient = WebChromeClient()
        webViewForDownloading.webViewClient = WebViewClient()
        // This WebView only runs the script page and is never shown.
        webViewForDownloading.visibility = View.GONE
    }

    internal fun getUrlHost(url: String): String {
        return try {
            // A scheme is added first so bare hosts parse; a malformed URL falls back to the input
            // text.
            URL(checkUrlPrefix(url)).host
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            url
        }
    }

    /**
     * Called by the Server when the script gives no result; this is treated as a failed lookup.
     */
    override fun getMobileScriptResult() {
        errorEvent()
        setDownloadButtonDisabled()
    }

    override fun onJSONParseFinished(list: ArrayList<ArrayList<DownloadObject>>?) {
        activity?.runOnUiThread {
            if (list == null || list.isEmpty()) {
                errorEvent()
                setDownloadButtonDisabled()
            } else {
                setDownloadButtonEnabled()
                // Only the first group is used: it is sorted by file size ascending and the
                // smallest entry with audio is chosen, falling back to the smallest overall. For
                // example sizes 30, 10 and 20 where 10 has no audio give 20.
                if (list[0].size > 1)
                    list[0].sortBy { it.filesize }
                downloadObject = list[0].firstOrNull { !it.isNoAudio } ?: list[0].first()

                listener?.sendEvent("true", "true", "browser", "link_proceeded",
                        "${url.text}", "5", "${url.text}")
            }
        }
    }

    private fun initInterstitialAd() {
        if (guideStarted) return

        // Without an activity no new ad is made, and the one from an earlier call, if any, is set
        // up and loaded again.
        activity?.let { mInterstitialAd = InterstitialAd(MY_TARGET_SLOT_ID, it)
        }
        mInterstitialAd?.setListener(object : InterstitialAd.InterstitialAdListener {
            override fun onNoAd(reason: String, ad: InterstitialAd) {
            }

            override fun onClick(ad: InterstitialAd) {
            }

            // The ad is shown as soon as it loads, but only while the fragment still has an
            // activity.
            override fun onLoad(ad: InterstitialAd) {
                activity?.let {
                    mInterstitialAd?.showDialog()
                }
            }

            override fun onDismiss(ad: InterstitialAd) {
            }

            override fun onDisplay(ad: InterstitialAd) {
            }

            override fun onVideoCompleted(ad: InterstitialAd) {
            }
        })
        mInterstitialAd?.load()
    }

    internal fun copyToDownloadFolder() {
        val inputStream: InputStream?

        val assetManager = activity?.assets
        try {
            // Copies the bundled sample into the VideoDownloaderPro folder on external storage
            // under the same file name that clicks() passes to changeBadgesCount.
            inputStream = assetManager?.open("VDP - Private Office Documents Pro File Manager HD - Sample video to download.mp4")
            val newFileName = "${Environment.getExternalStorageDirectory()}" +
                    "/VideoDownloaderPro/VDP - Private Office Documents Pro File Manager HD - Sample video to download.mp4"
            val outputStream = FileOutputStream(newFileName)

            val buffer = ByteArray(1024)
            var read: Int?
            read = inputStream?.read(buffer)
            // read is null when there is no activity or asset stream, and -1 at end of stream;
            // both end the loop, and each pass writes only the bytes actually read into the
            // 1024-byte buffer.
            while (read != null && read != -1) {
                outputStream.write(buffer, 0, read)
                read = inputStream?.read(buffer)
            }

            inputStream?.close()
            outputStream.flush()
            outputStream.close()

        } catch (e: Exception) {
            // copying the sample video is best effort
        }
    }
}
