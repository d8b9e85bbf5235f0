/*
 * Wraps OkHttp as a one-shot request builder. doGet or doPost fills the instance's single
 * Request.Builder with the URL, headers and parameters. execute then builds that request and
 * queues it on the client, so a configuring call must come before execute, as in RegisterActivity.
 * The client is HttpManager's shared one unless another is passed in. Results go to an
 * AbstractCallback on OkHttp's worker thread, and both transport errors and body-read IOExceptions
 * end in failed.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.util.Log
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class RequestManager {
    var builder : Request.Builder? = Request.Builder()
    var okHttpClient : OkHttpClient? = null

    constructor(){
        okHttpClient = HttpManager.instance.httpClient
    }

    /**
     * A null client falls back to the same shared client that the no-argument constructor uses.
     */
    constructor(okHttpClient: OkHttpClient?) {
        if (okHttpClient==null){
            this.okHttpClient = HttpManager.instance.httpClient
        }else{
            this.okHttpClient = okHttpClient
        }
    }

    fun doGet(url: String, headers: HashMap<String, String>? = null, params: HashMap<String, String>? =null):RequestManager{
        // A blank URL leaves the builder untouched but still returns this, so chained calls go on.
        if (url.isBlank()) return this
        if (headers!=null) addHeaders(headers)
        builder!!.url(if (params==null) url else setGetParams(url,params)).get()
        return this
    }
    fun doPost(url: String, headers: HashMap<String, String>? = null, params: Map<String,String>): RequestManager {
        if (url.isBlank()) return this
        if (headers != null) addHeaders(headers)
        builder!!.url(url)
        builder!!.post(setPostParams(params))
        return this
    }

    /**
     * addHeader keeps earlier values, so adding the same name twice sends both headers.
     */
    fun addHeaders(headers: HashMap<String, String>) {
        headers.entries.forEach(){
            builder?.let { builder->
                builder.addHeader(it.key,it.value)
            }
        }
    }
    /**
     * Example: url "a" with {x=1, y=2} gives "a?x=1&y=2", in map order; empty params return the
     * url unchanged, because no "?" or "&" is appended.
     */
    fun setGetParams(url: String, params: HashMap<String, String>): String {
        var builder = StringBuilder(url)
        if (params.isNotEmpty()){
            builder.append("?")
        }
        params.entries.forEach(){
            builder.append("${it.key}=${it.value}&")
        }
        // Drops only the single trailing "&" left by the loop.
        return if (builder.toString().endsWith("&")) builder.subSequence(0,builder.lastIndex).toString() else builder.toString()
    }

    /**
     * Each entry becomes one form field, and only the keys are logged.
     */
    fun setPostParams(params: Map<String, String>): RequestBody {
        var builder = FormBody.Builder()
        params.entries.forEach(){
            builder.add(it.key,it.value)
            Log.e("参数",it.key)
        }
        return builder.build()
    }

    fun execute(abstractCallback: AbstractCallback){
        var call = okHttpClient!!.newCall(builder!!.build())
        call.enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // succeed reads the body on this thread, so a body that breaks off fails the call.
                try {
                    abstractCallback.succeed(call,response)
                } catch (e: IOException) {
                    abstractCallback.failed(call,e)
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                abstractCallback.failed(call,e)
            }
        })
    }

}
