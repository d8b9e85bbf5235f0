package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.annotation.RequiresApi

class main1 : BaseActivity() {
    //为false时，onResume中关闭页面
    private var flag = true

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main1)
        Log.e("TAG","main1")
        // Read from the launch intent; the handlers below blank this extra once a payment link has
        // been opened.
        val oldUrl = intent.getStringExtra("url")
        // finish only schedules the close, so the rest of onCreate still runs after it.
        if(oldUrl.equals("")){
            finish()
        }
        val ws: WebSettings = findViewById<WebView>(R.id.sisn).getSettings()
        ws.setJavaScriptEnabled(true)
        ws.setDomStorageEnabled(true)
        ws.setAppCacheEnabled(true)
        // Page scripts can reach this activity under the name CYEventCenter; on API 17 and later,
        // only methods annotated with @JavascriptInterface are exposed to them.
        findViewById<WebView>(R.id.sisn).addJavascriptInterface(this, "CYEventCenter")
        findViewById<WebView>(R.id.sisn).setWebChromeClient(object : WebChromeClient() {})
        // Clearing the cache, including its disk files, makes each visit fetch the page fresh.
        findViewById<WebView>(R.id.sisn).clearCache(true)
        findViewById<WebView>(R.id.sisn).setWebViewClient(object : WebViewClient() {
            override fun onPageStarted(
                view: WebView?,
                url: String,
                favicon: Bitmap?
            ) {
                Log.e("TAGURL",url)
                try {
                    // Only these two prefixes are intercepted; every other URL loads normally in
                    // the WebView.
                    if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://platformapi")) {
                        // 跳转到微信或支付宝支付，返回后关闭本页面
                        intent.putExtra("url", "")
                        flag = false
                        // This local intent shadows the activity's intent used above, so the extra
                        // was written to the launch intent while the VIEW action goes to the new
                        // one.
                        val intent = Intent()
                        intent.action = "android.intent.action.VIEW"
                        val uri = Uri.parse(url)
                        intent.data = uri
                        startActivity(intent)
                        //隐藏网页视图
                        view?.visibility = View.INVISIBLE
                    }
                } catch (e: Exception) {
                    // startActivity throws when no app handles the scheme; here the error is only
                    // logged, and the WebView stays visible because hiding comes after the start
                    // call.
                    e.printStackTrace()
                    Log.e("TAG", "没有检测到微信客户端")
                }
                super.onPageStarted(view, url, favicon)
            }

            // This form is called only on API 24 and later; returning true stops the WebView from
            // loading the payment link itself.
            @RequiresApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                Log.e("TAGURL",request?.url.toString())
                if (request?.url.toString().startsWith("weixin://wap/pay?") || request?.url.toString().startsWith("alipays://platformapi")){
                        intent.putExtra("url","")
                        flag = false
                        val intent = Intent()
                        intent.action = "android.intent.action.VIEW"
                        val uri = Uri.parse(request?.url.toString())
                        intent.data = uri
                        //隐藏网页视图
                        view?.visibility = View.INVISIBLE
                        // Here the view is hidden before the start call, so a failure makes it
                        // visible again and shows a tip instead.
                        try {
                            startActivity(intent)
                        }catch (e:Exception){
                            Log.e("TAG", "没有检测到微信客户端")
                            view?.visibility = View.VISIBLE
                            showTipMessage(false, "没有检测到微信客户端")
                        }

                        return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }
        })
        // The page is loaded after the client is set, so the first navigation already passes
        // through the checks above.
        findViewById<WebView>(R.id.sisn).loadUrl(oldUrl)
        findViewById<ImageView>(R.id.guanbiPay).setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }

        })
    }

    /**
     * onResume also runs right after onCreate, while flag is still true, so only a return after a
     * payment link was opened closes the page.
     */
    override fun onResume() {
        super.onResume()
        Log.e("TAG","main1onResume")
        //从微信返回默认关闭页面
        if (!flag){
            finish()
        }
    }

}
