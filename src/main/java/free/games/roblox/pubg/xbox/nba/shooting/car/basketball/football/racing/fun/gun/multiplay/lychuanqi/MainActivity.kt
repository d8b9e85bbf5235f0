/*
 * Hosts a WebView game and its login and payment flows. onCreate starts one ServerPingThread per
 * entry in configServer. minTimeAr and baseUrl, assigned outside these methods, then pick the
 * hosts for every request and the asset prefix. initConfig has to run before any payment, because
 * it builds the billing client, clears payWinInfo, replays stored orders and wires the login and
 * payment-channel buttons. The page calls callLogin and callPay through the CYEventCenter bridge.
 * A Google purchase is consumed first and then verified through yanzhengzhifu. Every server call
 * signs its own fields and only then adds a sign entry.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.google.firebase.analytics.FirebaseAnalytics

import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Timer
import java.util.TimerTask

import kotlin.jvm.internal.Ref

@Suppress("DEPRECATION")
class MainActivity : BaseActivity(),PurchasesUpdatedListener {
    /**
     * Region code to host, pinged once at startup; each region may have a second entry whose key
     * ends in SV, and every entry gets its own thread.
     */
    lateinit var configServer:MutableMap<String,String>
    /**
     * Passed to each ping thread's owner and serialized to JSON by uploadServerUnix; it is a
     * synchronized map, so single calls made from the background threads and from the UI thread do
     * not overlap.
     */
    lateinit var configServerUnix:MutableMap<String,String>
    /**
     * Region code to the host used for sdk endpoints; KL and JK have no counterpart in
     * configServer.
     */
    lateinit var configGameUrl:MutableMap<String,String>
    /**
     * Raw product JSON from the page, stored by callPay and parsed again by whichever channel icon
     * is tapped, so those icons rely on callPay having run first.
     */
    private lateinit var paySku:String
    lateinit var loginDetail:String
    /**
     * Emptied in initConfig; orderId and productId are read by payWithPaypel, RequestGooglePay and
     * yanzhengzhifu, so they must be filled before those run.
     */
    lateinit var payWinInfo:MutableMap<String, String>
    /**
     * Price taken from productAtm by createlvDingDan and payWithOther; payWithPaypel turns it into
     * hundredths.
     */
    var orderAtm:Double = 0.0
    var numberRequest = 0
    /**
     * Becomes true on the first star change and never resets, so a later submit does not need a
     * new rating.
     */
    private var rateChange = false
    private lateinit var billingClient:BillingClient
    /**
     * When non-zero, uploadServerUnix sends this id with an empty json body instead of the ping
     * results.
     */
    var upId = 0
    private lateinit var timer:Timer
    /**
     * Sets up the server and game host tables, shows the loading overlay and starts the pings; it
     * does not wait for any of them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        Log.e("TAG","初始化")
        // Created empty here, before the threads that receive this activity are started below.
        configServerUnix = java.util.Collections.synchronizedMap(mutableMapOf())
        configServer = mutableMapOf("SG" to "node-a.example", "SGSV" to "203.0.113.11", "CN" to "node-b.example",
            "US" to "node-c.example", "USSV" to "203.0.113.214", "EP" to "node-e.example", "EPSV" to "203.0.113.38")
        configGameUrl = mutableMapOf("SG" to "node-d.example", "CN" to "node-b.example",
            "US" to "node-c.example", "EP" to "node-e.example", "KL" to "node-f.example", "JK" to "node-g.example",)
        val loadingView = findViewById<LinearLayout>(R.id.lvduloadingView)
        // The overlay stays fully opaque until the WebView client hides it in onPageFinished.
        loadingView.alpha = 1F
        // With seven entries this starts seven threads at once; none are joined or kept.
        for ((ar, url) in configServer){
            threadWithRequest(ar,url)
        }
    }

    /**
     * Starts the thread before returning it, so callers get one that is already running.
     */
    fun threadWithRequest(ar:String, url:String):Thread{
        val thread = ServerPingThread(this, ar, url)
        thread.start()
        return thread
    }

    /**
     * Defaults to 3 but is sent only after the rating bar has fired at least once.
     */
    private var rateNum = 3
    @SuppressLint("SetTextI18n")
    fun fankuiImageAnimate(){
        val fankuiImage = findViewById<ImageView>(R.id.fankui)
        fankuiImage.visibility = View.VISIBLE
        // Moves 0 to 20 pixels on both axes over 200 ms and reverses forever, so the icon swings
        // diagonally until it is tapped.
        val translateAnimation = TranslateAnimation(0F,20F,0F,20F)
        translateAnimation.duration = 200
        translateAnimation.repeatCount = Animation.INFINITE
        translateAnimation.repeatMode = Animation.REVERSE
        findViewById<ImageView>(R.id.fankui).animation = translateAnimation
        translateAnimation.start()
        findViewById<ImageView>(R.id.fankui).setOnClickListener {
            translateAnimation.cancel()
            findViewById<ImageView>(R.id.fankui).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.fankuiView).visibility = View.VISIBLE
        }
        // Stores the rating truncated to an Int and sets a matching label; only exact values 1 to
        // 5 change the text, so a fractional rating such as 3.5 keeps the old label while rateNum
        // becomes 3.
        findViewById<RatingBar>(R.id.rateView).setOnRatingBarChangeListener { _, rating, from ->
            Log.e("参数",rating.toString())
            rateChange = true
            rateNum = rating.toInt()
            if (rating == 1F){
                findViewById<TextView>(R.id.rateText).text = "您当前的网络体验：很差"
            }else if (rating == 2F){
                findViewById<TextView>(R.id.rateText).text = "您当前的网络体验：差"
            }else if (rating == 3F){
                findViewById<TextView>(R.id.rateText).text = "您当前的网络体验：一般"
            }else if (rating == 4F){
                findViewById<TextView>(R.id.rateText).text = "您当前的网络体验：良好"
            }else if (rating == 5F){
                findViewById<TextView>(R.id.rateText).text = "您当前的网络体验：优秀"
            }
        }
        findViewById<ImageView>(R.id.closeFankui).setOnClickListener {
            findViewById<ImageView>(R.id.fankui).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.fankuiView).visibility = View.INVISIBLE
        }
        // Submission is refused until the bar has changed; on success the panel and icon are
        // hidden before the upload returns.
        findViewById<Button>(R.id.uploadUserEx).setOnClickListener {
            Log.e("错误",upId.toString())
            if (rateChange){
                findViewById<LinearLayout>(R.id.fankuiView).visibility = View.INVISIBLE
                uploadServerUnix(rateNum)
                findViewById<ImageView>(R.id.fankui).visibility = View.INVISIBLE
            }else{
                showTipMessage(false,"需要选择评分才能提交")
            }
        }
    }
    /**
     * 上传服务器测试结果和用户评分
     */
    fun uploadServerUnix(type:Int){
        val result = JSON.toJSONString(configServerUnix)
        val timeNow = java.util.Calendar.getInstance().timeInMillis/1000
        val paramsWithSign:MutableMap<String,String>
        // A known id means the results are already on the server, so only the rating is resent
        // with a placeholder json value.
        if (upId != 0){
            paramsWithSign= mutableMapOf<String,String>(
                "id" to "$upId",
                "json" to "{}",
                "rate" to "$type",
                "time" to "$timeNow"
            )
        }else{
            paramsWithSign= mutableMapOf<String,String>(
                "json" to result,
                "rate" to "$type",
                "time" to "$timeNow"
            )
        }
        try {
            // The json value is URL-encoded before signing, so the signature covers the encoded
            // text that is actually posted.
            paramsWithSign["json"] = URLEncoder.encode(paramsWithSign["json"], "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            throw IllegalArgumentException("Unsupported Encoding Exception", e)
        }
        Log.e("错误",result)
        // The signature is taken over the map without a sign key, then upper-cased and added, so
        // the key is never part of its own input.
        val sign = encode(SignWithMap(paramsWithSign)).uppercase()
        paramsWithSign["sign"] = sign
        RequestManager().doPost("https://lt." + baseUrl + "/Android/PingTest/postJsonData", null, paramsWithSign).execute(
            UploadServerCallback(
                this
            )
        )
    }
    var minTime = 999999
    /**
     * Starts as CN; while it is CN, payWithPaypel and yanzhengzhifu post to the SG game host and
     * asset interception uses the CN prefix.
     */
    var minTimeAr = "CN"
    var baseUrl = "lt.node-a.example"
    /**
     * Builds the WebView and the billing client, clears payWinInfo and replays stored orders
     * before any listener exists, then binds the password toggle, the payment-channel icons and
     * the login buttons.
     */
    fun initConfig(){
        winnerGame()
        payConfig()
        payWinInfo = mutableMapOf()
        queryOrderInfo()
        findViewById<ImageView>(R.id.imageEye).setOnClickListener {
            // isHideFirst starts true, so the first tap reveals the password and switches the icon
            // to the open eye.
            isHideFirst = if (isHideFirst){
                findViewById<ImageView>(R.id.imageEye).setImageResource(R.drawable.eye)
                findViewById<EditText>(R.id.password).transformationMethod = HideReturnsTransformationMethod.getInstance()
                false
            }else{
                findViewById<ImageView>(R.id.imageEye).setImageResource(R.drawable.closeeye)
                findViewById<EditText>(R.id.password).transformationMethod = PasswordTransformationMethod.getInstance()
                true
            }
        }
        findViewById<ImageView>(R.id.guanbiImage).setOnClickListener {
            findViewById<LinearLayout>(R.id.payChannel).visibility = View.INVISIBLE
        }
        // The two texts are sent unchanged as orderType by payWithOther.
        findViewById<ImageView>(R.id.weiPayxin).setOnClickListener {
            findViewById<LinearLayout>(R.id.payChannel).visibility = View.INVISIBLE
            payWithOther(paySku, "green")
        }
        findViewById<ImageView>(R.id.aPayli).setOnClickListener {
            findViewById<LinearLayout>(R.id.payChannel).visibility = View.INVISIBLE
            payWithOther(paySku, "blue")
        }
        findViewById<ImageView>(R.id.googlePay).setOnClickListener {
            findViewById<LinearLayout>(R.id.payChannel).visibility = View.INVISIBLE
            // The numbers 1, 2 and 3 are not sent to the server; they go only to
            // CreateOrderCallback, which receives the order reply.
            createlvDingDan(paySku,1)
        }
        findViewById<ImageView>(R.id.paypelPay).setOnClickListener {
            findViewById<LinearLayout>(R.id.payChannel).visibility = View.INVISIBLE
            createlvDingDan(paySku,2)
        }
        findViewById<ImageView>(R.id.xsaPay).setOnClickListener {
            findViewById<LinearLayout>(R.id.payChannel).visibility = View.INVISIBLE
            createlvDingDan(paySku,3)
        }
        findViewById<Button>(R.id.lv_register).setOnClickListener {
            val intent =  Intent()
            intent.setClass(this,RegisterActivity::class.java)
            startActivity(intent)
        }
        // Login and direct entry are handled by separate listener objects that hold this activity.
        findViewById<Button>(R.id.lv_login).setOnClickListener(LoginClickListener(this))
        findViewById<Button>(R.id.zhijiejinru).setOnClickListener(EmptyCredentialsClickListener(this))

    }
    /**
     * Refills the login fields from the JSON saved under userData; an empty or missing value
     * leaves the fields untouched.
     */
    fun setUserName(){
        val shared = getSharedPreferences("data", Context.MODE_PRIVATE)
        val userData = shared.getString("userData","")
        if (userData!=""){
            val userDataMap = jsonToMap(userData) as Map<String, String>
            // Both userName and passWord must be present in the saved JSON, because the !! throws
            // if either is missing.
            findViewById<EditText>(R.id.username).setText(userDataMap["userName"]!!.toCharArray(),0,userDataMap["userName"]!!.length)
            findViewById<EditText>(R.id.password).setText(userDataMap["passWord"]!!.toCharArray(),0,userDataMap["passWord"]!!.length)
        }

    }
    private var isHideFirst = true
    /**
     * Sends the current order to an sdk endpoint chosen by type and shows the loading overlay
     * until the callback responds.
     */
    fun payWithPaypel(type:String){
        findViewById<LinearLayout>(R.id.lvduloadingView).visibility = View.VISIBLE
        var timeNow = java.util.Calendar.getInstance().timeInMillis/1000
        val paramsWithSign= mutableMapOf<String,String>(
            "bundle" to "com.google.lvduchuanqi",
            "money" to (orderAtm*100).toInt().toString(),
            "orderId" to "${payWinInfo["orderId"]}",
            "productId" to "${payWinInfo["productId"]}",
            "time" to "$timeNow"
            )
        val sign = encode(SignWithMap(paramsWithSign)).uppercase()
        paramsWithSign["sign"] = sign
        // Uses the host of the chosen region, except CN, which is sent to the SG host instead.
        var gameUrl = configGameUrl[minTimeAr].toString()
        if (minTimeAr == "CN"){
            gameUrl = configGameUrl["SG"].toString()
        }
        RequestManager().doPost("https://sdk.$gameUrl/pay_${type}.php", null, paramsWithSign).execute(
            PayWithPaypelCallback(
                this
            )
        )
    }
    /**
     * Creates an order for the green or blue channel on the lt server; the product JSON must carry
     * token, productId, info and productAtm, or the !! throws.
     */
    fun payWithOther(paySku: String,type: String){
        findViewById<TextView>(R.id.loadingText).text = "正在创建订单，请稍后"
        findViewById<LinearLayout>(R.id.lvduloadingView).visibility = View.VISIBLE
        var productFit = jsonToMap(paySku) as Map<String, String>
        val token = productFit["token"]!!
        val productId = productFit["productId"]!!
        val info = productFit["info"]!!
        var timeNow = java.util.Calendar.getInstance().timeInMillis/1000
        // orderAtm is overwritten here, so later code that reads it sees this product's price.
        orderAtm = productFit["productAtm"]!!.toDouble()
        val params = Bundle()
        params.putDouble(FirebaseAnalytics.Param.PRICE, orderAtm)
        params.putString(FirebaseAnalytics.Param.CURRENCY, "CNY")
        firebaseAnalytics.logEvent("view_promotion", params)
        // Keys are inserted in alphabetical order and mutableMapOf keeps insertion order, so the
        // signer iterates them in that order.
        val paramsWithSign= mutableMapOf<String,String>(
            "CPsendInfo" to info,
            "appid" to "YOUR_APP_ID",
            "currentAppBuild" to "com.google.lvduchuanqi",
            "orderType" to type,
            "productId" to productId,
            "time" to "$timeNow",
            "token" to token
        )
        // Uses signWithAppKey, like loginEvent and queryOrderInfo, while the bundle-keyed calls
        // use SignWithMap.
        val sign = encode(signWithAppKey(paramsWithSign)).uppercase()
        paramsWithSign["sign"] = sign
        RequestManager().doPost("https://lt." + baseUrl + "/Home/Belief/add", null, paramsWithSign).execute(
            PayWithOtherCallback(
                this
            )
        )
    }
    /**
     * Builds a new client each time and replaces the previous one in billingClient, with this
     * activity as the purchase listener.
     */
    fun payConfig(){
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.e("初始化成功哦","111")

            }
            override fun onBillingServiceDisconnected() {
                // A disconnect rebuilds and reconnects the client right away, so repeated
                // disconnects keep creating new clients.
                payConfig()
                Log.e("初始化失败哦","111")
            }
        })


    }
    /**
     * Asks the lt server for the game entry with bundle, version and time; the reply goes to
     * GameLoadCallback.
     */
    fun requestGameUrl(){
        var timeNow = java.util.Calendar.getInstance().timeInMillis/1000
        val paramsWithSign= mutableMapOf<String,String>(
            "bundle" to "com.google.lvduchuanqi",
            "time" to "$timeNow",
            "version" to "1"
        )
        val sign = encode(SignWithMap(paramsWithSign)).uppercase()
        paramsWithSign["sign"] = sign
        RequestManager().doPost("https://lt." + baseUrl + "/Android/index/index", null, paramsWithSign).execute(
            GameLoadCallback(
                this
            )
        )
    }
    /**
     * Configures the game WebView: JavaScript, DOM storage and app cache, the CYEventCenter
     * bridge, a chrome client, and a view client that serves bundled assets.
     */
    fun winnerGame(){
        findViewById<WebView>(R.id.lv_game_view).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.lv_game_view).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.lv_game_view).settings.setAppCacheEnabled(true)
        findViewById<WebView>(R.id.lv_game_view).addJavascriptInterface(this, "CYEventCenter")
        findViewById<WebView>(R.id.lv_game_view).webChromeClient = WinnerGameChromeClient()
        findViewById<WebView>(R.id.lv_game_view).webViewClient = object : WebViewClient() {
            // The page is made visible and the loading overlay hidden on every finished load,
            // including reloads.
            override fun onPageFinished(p0: WebView?, p1: String?) {
                super.onPageFinished(p0, p1)
                p0?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.lvduloadingView).visibility = View.INVISIBLE
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if ("${request?.url}".startsWith("weixin://wap/pay?")){
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse("${request?.url}")
                    startActivity(intent)

                }
                return super.shouldOverrideUrlLoading(view, request)
            }
            // 游戏资源优先从本地assets加载
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {

                // Runs on a WebView worker thread for every request and reads minTimeAr each time,
                // so a region change affects the next request.
                Log.e("请求地址",request?.url.toString())
                val path:String
                // The CDN prefix follows the chosen region; any code other than CN, US or EP falls
                // back to the SG prefix.
                if (minTimeAr == "CN"){
                    path = "https://cdn-cn.assets.example/"
                }else if (minTimeAr == "US"){
                    path = "https://cdn-us.assets.example/"
                }else if (minTimeAr == "EP"){
                    path = "https://cdn-ep.assets.example/"
                }else{
                    path = "https://cdn-sg.assets.example/"
                }
                // Only requests under the prefix and its game folder are mapped to assets;
                // everything else loads from the network.
                if ("${request?.url}".contains("${path}zlzz20190513/")){
                    var regstring:String = "${request?.url}".substring(path.length)
                    if (!regstring.contains("?")){
                    }else{
                        // These two manifests are served locally only when their query carries the
                        // expected v value; otherwise null lets the network copy load.
                        if (regstring.contains("config1.32685.1.json") ||
                            regstring.contains("allmanifest1.32685.3.json")){

                            if (regstring.contains("v=20210302192302")){

                                Log.e("TAG", "版本是对的")
                            }else{
                                Log.e("TAG", "版本是错的")
                                return null
                            }

                        }

                        // The query string is dropped so that the asset name is just the path.
                        val fag = regstring.indexOf("?")

                        regstring = regstring.substring(0,fag)
                    }
                    // A path with no extension cannot be mapped, so it goes to the network.
                    if (!regstring.contains(".")){
                        return null
                    }
                    val fag = regstring.lastIndexOf(".")
                    val str = regstring.substring(fag)
                    // Example: a request for the folder's js/Main-App.js?x=1 becomes
                    // js/main_app.js.txt under that folder in assets; the extension check uses the
                    // case before lowercasing.
                    if (str == ".js"){ // js文件在assets中以.txt后缀保存
                        regstring = "${regstring}.txt"
                    }
                    regstring = regstring.lowercase()
                    // Asset names are lowercase with underscores instead of hyphens, so both
                    // conversions must happen before open.
                    regstring = regstring.replace("-", "_")
                    try {
                        //            提取资源
                        if (str == ".png" || str == ".jpg"){
                            val inputStream = assets?.open(regstring)
                            if (inputStream != null) {

                                val response:WebResourceResponse
                                val map = mapOf<String, String>("Access-Control-Allow-Headers" to "X-Requested-With",
                                    "Access-Control-Allow-Methods" to "GET,POST,OPTIONS",
                                    "Access-Control-Allow-Origin" to "*",
                                    "Content-Type" to "application/json",
                                    "Timing-Allow-Origin" to "*")
                                // Both png and jpg are served with image/png and the same
                                // permissive CORS headers.
                                response =  WebResourceResponse("image/png", "utf-8", 200, "OK", map, inputStream)

                                inputStream.reset()
                                return response
                            }else{
                               return super.shouldInterceptRequest(view, request)
                            }
                        }else{
                            val inputStream = assets?.open(regstring)
                            if (inputStream != null) {

                                val response:WebResourceResponse
                                // A js file gets an application/javascript header, and everything
                                // else gets application/json, while the response MIME stays
                                // text/html.
                                val map = if (str == ".js"){
                                    mapOf<String, String>("Access-Control-Allow-Headers" to "X-Requested-With",
                                        "Access-Control-Allow-Methods" to "GET,POST,OPTIONS",
                                        "Access-Control-Allow-Origin" to "*",
                                        "Content-Type" to "application/javascript",// 引入跨域 js
                                        "Timing-Allow-Origin" to "*")
                                }else{
                                    mapOf<String, String>("Access-Control-Allow-Headers" to "X-Requested-With",
                                        "Access-Control-Allow-Methods" to "GET,POST,OPTIONS",
                                        "Access-Control-Allow-Origin" to "*",
                                        "Content-Type" to "application/json",
                                        "Timing-Allow-Origin" to "*")
                                }

                                Log.e("center",regstring)
                                response =  WebResourceResponse("text/html", "utf-8", 200, "OK", map, inputStream)

                                inputStream.reset()
                                return response
                            }else{
                                Log.e("center","${regstring}不存在")
                                return super.shouldInterceptRequest(view, request)
                            }
                    }


                    } catch (e: IOException) {
                        // A missing asset makes open throw IOException, and the request then falls
                        // back to the network.
                        Log.e("没有找到资源，从网络加载",regstring)
                        return super.shouldInterceptRequest(view, request)
                    }

                }
                return super.shouldInterceptRequest(view, request)
            }

        }
    }
    /**
     * Called by page script; the login work is handed to the UI thread through CallLoginRunnable.
     */
    @JavascriptInterface
    fun callLogin(){
        runOnUiThread (CallLoginRunnable(this))
    }
    @JavascriptInterface
    fun callPay(commoditySku: String){
        Log.e("发起订单",commoditySku)
        runOnUiThread {
            paySku = commoditySku
            val shared = getSharedPreferences("data", Context.MODE_PRIVATE)
            val registerTime = shared.getLong("registerTime",0)
            val instance = java.util.Calendar.getInstance()
            var time = instance.timeInMillis / 1000
            // Time is in seconds: more than 3600 since registerTime shows the channel picker,
            // otherwise the Google path is used; with no saved registerTime the default 0 makes
            // the difference large, so the picker shows.
            if ((time - registerTime) > 3600){
                findViewById<LinearLayout>(R.id.payChannel).visibility = View.VISIBLE
            }else{
                createlvDingDan(paySku,1)
            }
        }

    }


    /**
     * Creates a server order for a Google, PayPal or third channel; type is passed only to
     * CreateOrderCallback, and orderAtm and analytics are updated before the post.
     */
    fun createlvDingDan(payInfo: String,type:Int){
        findViewById<TextView>(R.id.loadingText).text = "正在创建订单，请稍后"
        findViewById<LinearLayout>(R.id.lvduloadingView).visibility = View.VISIBLE
        var productFit = jsonToMap(payInfo) as Map<String, String>
        val token = productFit["token"]!!
        val productId = productFit["productId"]!!
        val info = productFit["info"]!!
        var timeNow = java.util.Calendar.getInstance().timeInMillis/1000
        orderAtm = productFit["productAtm"]!!.toDouble()
        val params = Bundle()
        params.putDouble(FirebaseAnalytics.Param.PRICE, orderAtm)
        params.putString(FirebaseAnalytics.Param.CURRENCY, "CNY")
        firebaseAnalytics.logEvent("view_promotion", params)
        val paramsWithSign= mutableMapOf<String,String>(
            "CPsendInfo" to info,
            "bundle" to "com.google.lvduchuanqi",
            "productId" to productId,
            "time" to "$timeNow",
            "token" to token
        )
        val sign = encode(SignWithMap(paramsWithSign)).uppercase()
        paramsWithSign["sign"] = sign
        RequestManager().doPost("https://lt." + baseUrl + "/Android/Google/pay", null, paramsWithSign).execute(
            CreateOrderCallback(
                this,type
            )
        )
    }
    /**
     * Looks up the product id in payWinInfo and launches the billing flow for the matching SKU; a
     * missing id queries an empty list.
     */
    fun RequestGooglePay(){
        val getSkuDetails = payWinInfo["productId"]?.let { listOf<String>(it) } ?: listOf<String>()
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(getSkuDetails).setType(BillingClient.SkuType.INAPP)
        billingClient.querySkuDetailsAsync(params.build()) { result, SKU ->
            val response = result.responseCode
            // Stays true only when no returned SKU matches, which leads to the not-found message.
            var isHas = true
            if (response ==  BillingClient.BillingResponseCode.OK && SKU != null) {
                for (skuDetails in SKU){
                    Log.e("商品",skuDetails.sku)
                    if (skuDetails.sku == payWinInfo["productId"]){
                        val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
                        billingClient.launchBillingFlow(this as Activity,billingFlowParams)
                        isHas = false
                    }
                }
                if (isHas){
                    findViewById<LinearLayout>(R.id.lvduloadingView).visibility = View.INVISIBLE
                    showTipMessage(false,"没有找到商品")
                }
            }else{
                findViewById<LinearLayout>(R.id.lvduloadingView).visibility = View.INVISIBLE
                showTipMessage(false,"服务器链接失败")
                // Only a disconnected service triggers a rebuild; other errors just show the
                // failure message.
                if (response == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED){
                    payConfig()
                }
            }


        }
    }
    /**
     * Logs the login event, then posts the typed username and password with a device id derived
     * from the current time.
     */
    fun loginEvent() {
        firebaseAnalytics.logEvent("login", Bundle())
        findViewById<LinearLayout>(R.id.lvduloadingView).visibility = View.VISIBLE
        val timeNow = java.util.Calendar.getInstance().timeInMillis/1000
        val deviceId = getDeviceId("$timeNow")
        // currentDeviceIdfa is always sent empty, and the keys follow alphabetical insertion
        // order.
        val paramsWithSign =  mutableMapOf("appid" to "YOUR_APP_ID","currentAppBuild" to "com.google.lvduchuanqi", "currentDeviceIdfa" to "", "deviceId" to "$deviceId", "eventType" to "1", "password" to findViewById<EditText>(R.id.password).text.toString(), "time" to "$timeNow", "username" to findViewById<EditText>(R.id.username).text.toString())
        val sign = encode(signWithAppKey(paramsWithSign)).uppercase()
        paramsWithSign["sign"] = sign
            RequestManager().doPost("https://lt." + baseUrl + "/Home/Login/login", null, paramsWithSign).execute(
                LoginCallback(
                    this
                )
            )

    }
    /**
     * Billing calls this after a purchase flow ends; only a purchase that is PURCHASED and not yet
     * acknowledged moves on to consume and then verify.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult?,
        purchases: MutableList<Purchase>?
    ) {
        // An OK result that contains only pending purchases does nothing, so the loading overlay
        // stays up.
        if (billingResult?.responseCode ==  BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    //销毁单号
                    if (!purchase.isAcknowledged) {
                        val consumeParams =
                            ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                                .build()
                        // Verification is sent only after a successful consume, and it runs from
                        // the consume callback with the purchase JSON and signature.
                        billingClient.consumeAsync(consumeParams) { result, outToken ->
                            if (result.responseCode ==  BillingClient.BillingResponseCode.OK) {
                                // 消耗成功后到服务器验证支付
                                yanzhengzhifu(purchase.originalJson,purchase.signature)
                            }
                        }
                    }
                }
            }
        }else{
            // Any non-OK result, including an error, hides the overlay and shows the cancel
            // message.
            findViewById<LinearLayout>(R.id.lvduloadingView).visibility = View.INVISIBLE
            Log.e("sdsdd", billingResult?.debugMessage)
            showTipMessage(false,"取消支付")
        }
    }
    /**
     * Sends the Google purchase JSON, URL-encoded before signing, and its signature, together with
     * the order from payWinInfo, to pay.php.
     */
    fun yanzhengzhifu(ori:String,signature:String){
        var timeNow = java.util.Calendar.getInstance().timeInMillis/1000
        val originalJson = try {
            URLEncoder.encode(ori, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            throw IllegalArgumentException("Unsupported Encoding Exception", e)
        }
        val paramsWithSign= mutableMapOf<String,String>(
            "bundle" to "com.google.lvduchuanqi",
            "orderId" to "${payWinInfo["orderId"]}",
            "originalJson" to originalJson,
            "productId" to "${payWinInfo["productId"]}",
            "signature" to signature,
            "time" to "$timeNow"
            )
        val sign = encode(SignWithMap(paramsWithSign)).uppercase()
        paramsWithSign["sign"] = sign
        // The host is baseUrl, unless the region is CN, in which case the SG game host is used.
        var gameUrl = baseUrl
        if (minTimeAr == "CN"){
            gameUrl = configGameUrl["SG"].toString()
        }
        RequestManager().doPost("https://sdk.$gameUrl/pay.php?v=1", null, paramsWithSign).execute(
            PayVerifyCallback(
                this
            )
        )
    }
    /**
     * Schedules queryOrderInfo once, 180000 ms from now, on a daemon timer thread; each call
     * replaces the timer field.
     */
    fun requestWithOrder(){
        this.timer = Timer("schedule",true)
        timer.schedule(object : TimerTask() {
            override fun run() {
                queryOrderInfo()
            }
        }, 3*60*1000)
    }
    /**
     * Re-checks orders saved under orderInfo; with nothing saved it returns before any request is
     * made.
     */
    fun queryOrderInfo(){
        val sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE)
        val orderInfo:String = sharedPreferences.getString("orderInfo","")!!
        if (orderInfo==""){
            return
        }
        Log.e("参数queryOrderInfo",orderInfo)
        // Entries look like id_value joined by |; for example "A1_x|B2_y" gives orderStr "A1,B2"
        // and the map {A1=x, B2=y}. An entry without an underscore makes split(...)[1] throw.
        val orderInfoList = orderInfo.split("|")
        var orderStr = ""
        val orderInfoMap = Ref.ObjectRef<MutableMap<String?, String?>>().apply { element = mutableMapOf() }
        for (item in orderInfoList){
            orderStr += "${item.split("_")[0]},"
            orderInfoMap.element[item.split("_")[0]] = item.split("_")[1]
        }
            // Removes the trailing comma that the loop leaves.
            val index = orderStr.length - 1
             orderStr =  orderStr.substring(0, index)
        Log.e("参数queryOrderInfo",orderStr)
        var timeNow = java.util.Calendar.getInstance().timeInMillis/1000
        val paramsWithSign= mutableMapOf<String,String>(
            "appid" to "YOUR_APP_ID",
            "bundle" to "com.google.lvduchuanqi",
            "orderId" to orderStr,
            "time" to "$timeNow"
            )
        val sign = encode(signWithAppKey(paramsWithSign)).uppercase()
        paramsWithSign["sign"] = sign
        // The callback receives the id-to-value map and the same request time, so it can match the
        // reply against the saved entries.
        RequestManager().doPost("https://lt." + baseUrl + "/Android/Google/verifyOrder", null, paramsWithSign).execute(
            QueryOrderInfoCallback(
                this,orderInfoMap,timeNow
            )
        )

    }
    /**
     * Refills the saved credentials on every resume, so text typed before leaving the screen is
     * overwritten.
     */
    override fun onResume() {
        super.onResume()
        setUserName()
    }

}
